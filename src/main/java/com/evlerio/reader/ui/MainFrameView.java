/*
 * A view group that stacks its children at its top-left corner and can pin chosen children to a
 * fixed screen rectangle. setChildInsetEnabled records a child's current on-screen rectangle in
 * childLayouts. onMeasure and onLayout then size and place that child from the recorded rectangle,
 * converted back to view coordinates, instead of using the parent's specs. draw tints the whole
 * view with a multiply blend whenever the background colour is not white.
 */
package com.evlerio.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.core.ui.UiUtils;

import java.util.HashMap;

public class MainFrameView extends ViewGroup {
    private int backgroundColor;
    private Paint backgroundPaint;
    /**
     * Keys are child views and values are ChildLayoutParams; only inset children have entries.
     */
    private final HashMap childLayouts;

    public MainFrameView(Context context) {
        this(context, null);
    }

    public MainFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childLayouts = new HashMap();
        this.backgroundColor = Color.argb(255, 255, 255, 255);
        this.backgroundPaint = new Paint();
        // The surface is GONE and has no entry in childLayouts, so onMeasure skips it and onLayout
        // never places it.
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.setVisibility(View.GONE);
        addView(surfaceView, new LayoutParams(0, 0));
        // Multiply darkens what is underneath: white leaves it unchanged, and r, g, b of 1, 0.5,
        // 0.5 keeps red but roughly halves green and blue.
        this.backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // Without this, the group may skip its own drawing and the tint would never appear.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
    }

    public void setChildInsetEnabled(View child, boolean enabled) {
        if (enabled) {
            // Remember the child's screen position; right and bottom as distances from the screen edges
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ChildLayoutParams p = new ChildLayoutParams();
            p.margins.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            UiUtils.viewToScreen(p.margins, this);
            // Example: a child at screen (100,200)-(500,900) on a 1080x1920 screen stores left
            // 100, top 200, right 580 and bottom 1020.
            p.margins.right = metrics.widthPixels - p.margins.right;
            p.margins.bottom = metrics.heightPixels - p.margins.bottom;
            this.childLayouts.put(child, p);
            // Enabling does not request a layout, so the stored rectangle takes effect on the next
            // layout pass; disabling requests one so the child returns to normal placement.
            return;
        }
        this.childLayouts.remove(child);
        child.requestLayout();
    }

    public void setBackgroundColorRgb(float r, float g, float b) {
        // Each component runs from 0 to 1; for example, 0.5 gives round(127.5) = 128.
        this.backgroundColor = Color.argb(255, Math.round(255.0f * r), Math.round(255.0f * g), Math.round(255.0f * b));
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // White is skipped because multiplying by white changes nothing.
        if (this.backgroundColor != Color.argb(255, 255, 255, 255)) {
            this.backgroundPaint.setColor(this.backgroundColor);
            // Drawn after super.draw, so the tint covers the children as well as the background.
            canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.backgroundPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ChildLayoutParams params = (ChildLayoutParams) this.childLayouts.get(child);
            if (params != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Rect r = UiUtils.RECT_POOL.acquire();
                // Turns the stored edge distances back into screen coordinates: with width 1080
                // and right 580, right is 500 again, and if the screen size changes, the rectangle
                // stretches to keep the same edge distances.
                r.set(params.margins.left, params.margins.top, metrics.widthPixels - params.margins.right, metrics.heightPixels - params.margins.bottom);
                UiUtils.screenToView(r, this);
                // Measured EXACTLY, ignoring the parent's spec, and even when GONE, because this
                // branch is checked before visibility.
                child.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
                UiUtils.RECT_POOL.release(r);
            } else if (child.getVisibility() == View.GONE) {
                continue;
            } else {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
            measuredWidth = Math.max(measuredWidth, child.getMeasuredWidth());
            measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight());
        }
        // The largest child's size, clamped by resolveSize to the parent's limits.
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ChildLayoutParams params = (ChildLayoutParams) this.childLayouts.get(child);
            if (params != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Rect rect = UiUtils.RECT_POOL.acquire();
                rect.set(params.margins.left, params.margins.top, metrics.widthPixels - params.margins.right, metrics.heightPixels - params.margins.bottom);
                UiUtils.screenToView(rect, this);
                // Uses the same screen rectangle as onMeasure, so the child's bounds match its
                // measured size.
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
                UiUtils.RECT_POOL.release(rect);
            } else if (child.getVisibility() != View.GONE) {
                // Children without insets are placed at the top-left at their measured size.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /** An inset child's screen rectangle: left and top as screen coordinates, right and bottom as distances from the screen edges. */
    static class ChildLayoutParams {
        final Rect margins = new Rect();
    }
}
