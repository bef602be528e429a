/*
 * Draws a round progress badge: a filled disc, a ring arc that sweeps clockwise from the top in
 * proportion to progress, and on top either a centred percentage or a pause icon. Progress starts
 * at -1, and draw paints nothing until it lies between 0 and 1. reset loads colours, text size and
 * the icon from resources. The setters only store fields, so the caller must trigger a redraw
 * itself.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.evlerio.R;
import com.evlerio.core.ui.UiUtils;

public class ScheduleDrawable extends Drawable {
    private final Context context;

    private final Paint paint;

    private int backgroundColor;
    private int ringColor;
    private int fillColor;

    private float radius = 0f;
    private boolean iconUpright = true;
    private boolean showIcon;
    /**
     * -1 means no progress yet; draw returns early until a value from 0 to 1 is set.
     */
    private float progress = -1f;

    private Drawable pauseIcon;

    public enum DrawStyle {
        SINGLE_RING, TWO_RINGS
    }

    private DrawStyle drawStyle;

    public ScheduleDrawable(Context context) {
        this.context = context;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);

        reset();
    }

    public void reset() {
        this.radius = 0f; // 0 means half of the smaller side of the bounds
        this.showIcon = true;

        this.fillColor = 0xffffffff;
        this.drawStyle = DrawStyle.SINGLE_RING;
        this.backgroundColor = context.getResources().getColor(R.color.general__shared__000000b2);
        this.ringColor = context.getResources().getColor(R.color.general__shared__ed6c00);

        paint.setTextSize(context.getResources().getDimension(R.dimen.general_font__shared__e));
        pauseIcon = context.getResources().getDrawable(R.drawable.general__shared__download_pause);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * This overload always draws the icon upright.
     */
    public void setProgress(float progress, boolean showIcon) {
        setProgress(progress, showIcon, true);
    }

    public void setProgress(float progress, boolean showIcon, boolean upright) {
        this.progress = progress;
        this.showIcon = showIcon;
        this.iconUpright = upright;
    }

    public void setDrawStyle(DrawStyle drawStyle) {
        this.drawStyle = drawStyle;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * A radius of 0 makes draw use half the smaller side of the bounds.
     */
    public void setBackground(int color, float radius) {
        this.backgroundColor = color;
        this.radius = radius;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Tests the stored progress field with inclusive ends, so 0 and 1 both pass; NaN fails because
     * Float.compare orders it above 1.
     */
    public boolean isValidProgress(float progress) {
        return Float.compare(this.progress, 0) >= 0 && Float.compare(this.progress, 1) <= 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isValidProgress(progress)) {
            return;
        }

        Rect rect = getBounds();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // A zero radius becomes half the smaller bounds side, using integer division: 80x61 bounds
        // give 30. The result is written back to the field, so later draws keep it even if the
        // bounds change, until setBackground or reset.
        radius = radius == 0f ? Math.min(rect.width(), rect.height()) / 2 : radius;
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);

        // progress arc
        float sweep = 360f * progress;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(ringColor);

        if (drawStyle == DrawStyle.SINGLE_RING) {
            // The arc sits at 80% of the disc radius and starts at 270 degrees, the top; with
            // radius 30 its box is 48 px wide and progress 0.25 sweeps 90 degrees.
            canvas.drawArc(getRingRect(rect, 0.8f), 270f, sweep, false, paint);
        } else {
            // TWO_RINGS adds a full outline just inside the disc edge, one pixel in from the
            // radius, under the same progress arc.
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius - 1, paint);
            canvas.drawArc(getRingRect(rect, 0.8f), 270f, sweep, false, paint);
        }

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        if (!showIcon) {
            // Rounded to a whole percent: 0.456 shows as 46%.
            String percentText = Integer.toString(Math.round(100f * this.progress)) + "%";
            drawText(canvas, percentText, getBounds());
        } else {
            if (iconUpright) {
                UiUtils.drawDrawable(canvas, pauseIcon, getBounds(), Gravity.CENTER);
            } else {
                canvas.save();
                // The icon is drawn rotated 180 degrees about the centre; save and restore keep
                // the rotation from reaching anything drawn later on this canvas.
                canvas.rotate(180f, rect.centerX(), rect.centerY());
                UiUtils.drawDrawable(canvas, pauseIcon, getBounds(), Gravity.CENTER);
                canvas.restore();
            }
        }
    }

    private void drawText(Canvas canvas, String text, Rect bounds) {
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawText(
                text,  // text
                bounds.left + (bounds.width() - paint.measureText(text)) / 2f,  // x
                bounds.top + (bounds.height() - (paint.ascent() + paint.descent())) / 2f, // y
                paint // paint
        );
    }

    /**
     * Builds a square centred on the bounds whose half-side is radius times ratio, using the
     * radius as draw has already resolved it.
     */
    private RectF getRingRect(Rect rect, float ratio) {
        RectF arcRect = new RectF();

        arcRect.left = rect.centerX() - radius * ratio;
        arcRect.top = rect.centerY() - radius * ratio;
        arcRect.right = rect.centerX() + radius * ratio;
        arcRect.bottom = rect.centerY() + radius * ratio;

        return arcRect;
    }
}
