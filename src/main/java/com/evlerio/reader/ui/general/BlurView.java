/*
 * A frame layout that paints a blurred, darkened copy of another view behind its children. Each
 * draw keeps a bitmap at a quarter of the layout's width and height, and it redraws the target
 * into that bitmap and blurs it only while blurReady is false. The bitmap is then stretched over
 * the whole layout with filtering and a 25% black overlay, and it is recycled when the layout
 * leaves the window.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.kernel.DkUtils;
import com.evlerio.reader.common.bitmap.BitmapPool;

public class BlurView extends FrameLayout {
    private View blurTarget = null;
    private Bitmap blurredBitmap = null;
    private boolean blurReady = false;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip their own drawing by default; clearing that flag lets draw run for this
        // layout.
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
    }
    
    public void setBlurTarget(View view) {
        // Setting the same target again marks the blur as ready, so the next draw does not
        // capture it again; a new target is captured on the next draw.
        blurReady = blurTarget == view;
        blurTarget = view;
        invalidate();
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The bitmap is a quarter of the view size: a 400x800 view uses 100x200. Any size change
        // builds a new bitmap and forces a fresh capture.
        int w = getWidth() / 4;
        int h = getHeight() / 4;
        if (blurredBitmap == null || blurredBitmap.getWidth() != w || blurredBitmap.getHeight() != h) {
            if (blurredBitmap != null) {
                // Re-create the bitmap.
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
            blurredBitmap = BitmapPool.obtain(w, h, Bitmap.Config.ARGB_8888);
            blurReady = false;
        }
        
        // A false flag means a capture is due; it becomes true once the bitmap holds the blurred
        // target.
        if (!blurReady) {
            Canvas blurCanvas = new Canvas(blurredBitmap);
            blurCanvas.save();
            // The scale maps the whole target onto the bitmap, so a 400x800 target drawn into
            // 100x200 is scaled by 0.25; a target must be set and laid out first.
            blurCanvas.scale(blurredBitmap.getWidth() / (float) (blurTarget.getWidth()), blurredBitmap.getHeight() / (float) blurTarget.getHeight());
            blurTarget.draw(blurCanvas);
            blurCanvas.restore();
            blurReady = true;
            // The blur runs on the small bitmap, which keeps it cheap; the later stretch softens
            // it further.
            DkUtils.blurBitmap(blurredBitmap, 60);
        }

        Paint paint = DisplayUtils.PAINT_POOL.acquire();
        Rect srcRect = DisplayUtils.RECT_POOL.acquire();
        Rect destRect = DisplayUtils.RECT_POOL.acquire();

        paint.setFilterBitmap(true);
        srcRect.set(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
        destRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(destRect, paint);
        canvas.drawBitmap(blurredBitmap, srcRect, destRect, paint);
        if (blurReady) {
            // The overlay alpha is round(63.75), which is 64, of 255.
            canvas.drawColor(Color.argb(Math.round(255 * 0.25f), 0, 0, 0));
        }

        // The pooled paint and rects go back to their pools on every draw.
        DisplayUtils.PAINT_POOL.release(paint);
        DisplayUtils.RECT_POOL.release(srcRect);
        DisplayUtils.RECT_POOL.release(destRect);

        // The children are painted over the blur.
        super.draw(canvas);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The field is nulled so that a later draw obtains a fresh bitmap instead of using a
        // recycled one.
        if (blurredBitmap != null) {
            if (!blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
        }
    }
}
