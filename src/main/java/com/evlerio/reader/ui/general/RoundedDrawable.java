/*
 * Wraps another drawable and clips it to a rounded rectangle matching its own bounds, drawing it
 * inside a saved and restored canvas state; alpha and colour filter go straight to the inner
 * drawable.
 */
package com.evlerio.reader.ui.general;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws an inner drawable clipped to a rectangle with rounded corners.
 */
public class RoundedDrawable extends Drawable {
    private final Drawable inner;
    private final int radius;

    public RoundedDrawable(Drawable inner, int radius) {
        this.inner = inner;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip path is rebuilt on each draw from the current bounds, so a resize needs no
        // extra callback.
        Path clip = new Path();
        clip.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip from leaking into whatever the canvas draws next.
        canvas.save();
        canvas.clipPath(clip);
        inner.setBounds(getBounds());
        inner.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        inner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        inner.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so translucent is reported whatever the inner
        // drawable is.
        return PixelFormat.TRANSLUCENT;
    }
}
