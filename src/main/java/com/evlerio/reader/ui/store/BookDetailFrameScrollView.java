/*
 * Scroll container for a book detail page that paints a thin grey divider line over its content
 * after the normal drawing.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evlerio.core.ui.FrameScrollView;
import com.evlerio.sharedresources.Colors;

public class BookDetailFrameScrollView extends FrameScrollView {

    private final Paint dividerPaint;

    public BookDetailFrameScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Lets onDraw run for this container, which would otherwise skip drawing itself.
        setWillNotDraw(false);

        dividerPaint = new Paint();
        // A zero stroke width draws a one-pixel hairline at any canvas scale.
        dividerPaint.setStrokeWidth(0);
        dividerPaint.setColor(getResources().getColor(Colors.general__shared__bcbcbc));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The divider runs down the right edge.
        int width = this.getWidth();
        canvas.drawLine(width - 1, 0, width, this.getHeight(), dividerPaint);
    }

}
