/*
 * Renders the personal statistics view offscreen into a bitmap. It builds the view for a profile
 * and measures it at an exact 350 dp width with unbounded height. It then shrinks the drawing so
 * the bitmap is at most 400 pixels wide, lays the view out, and draws it into a pooled ARGB_8888
 * bitmap that it returns to the caller.
 */
package com.evlerio.reader.domain.account.oauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.common.bitmap.BitmapPool;
import com.evlerio.reader.ui.personal.PersonalProfile;

public class BitmapFactory {
    public static Bitmap makeStatisticsBitmap(Context context, PersonalProfile profile) {
        StatisticsBitmapFactoryView view = new StatisticsBitmapFactoryView(context, profile);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(context, 350.0F), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Example: if 350 dp measures as 1050 px, scale is 400/1050, about 0.381, and the bitmap
        // is 400 px wide. If the view measures 300 px, scale would be about 1.33 and is clamped to
        // 1, so the view is never enlarged.
        float scale = 400.0F / view.getMeasuredWidth();
        if (scale > 1.0F)
            scale = 1.0F;
        Bitmap bitmap = BitmapPool.obtain((int) (view.getMeasuredWidth() * scale), (int) (view.getMeasuredHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas scale matches the bitmap's reduced size, so the full-size layout is drawn
        // shrunk into it and not cropped.
        canvas.scale(scale, scale);
        // Layout repeats until the view no longer requests layout, because a layout pass can
        // trigger further layout requests; drawing earlier could capture stale positions.
        do {
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } while (view.isLayoutRequested());
        view.draw(canvas);

        return bitmap;
    }
}
