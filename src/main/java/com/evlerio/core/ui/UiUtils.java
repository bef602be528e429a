/*
 * Stateless view helpers plus one shared rectangle pool. drawDrawable borrows a rectangle from the
 * pool for each draw and returns it afterwards, so steady drawing reuses rectangles instead of
 * allocating one per call.
 */
package com.evlerio.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

/**
 * Display utilities shared by the views: unit conversion, animation durations, drawing a
 * drawable in a rectangle, screen coordinates and a pool of reusable rectangles.
 */
public class UiUtils {
    /** Reusable rectangles; acquire gives a cleared one. */
    public static final RectPool RECT_POOL = new RectPool();

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Get an animation duration.
     *
     * @param level 0 short, 1 medium, 2 long.
     */
    public static long getAnimationDuration(int level) {
        int id;
        switch (level) {
            case 0:
                id = android.R.integer.config_shortAnimTime;
                break;
            case 1:
                id = android.R.integer.config_mediumAnimTime;
                break;
            // Any level other than 0 or 1, negative values included, falls back to the long
            // duration.
            default:
                id = android.R.integer.config_longAnimTime;
                break;
        }
        // Read from the system resources, so the value is the platform's setting in milliseconds.
        return Resources.getSystem().getInteger(id);
    }

    public static void drawDrawable(Canvas canvas, Drawable drawable, Rect bounds, int gravity) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Rect out = RECT_POOL.acquire();
        // A negative intrinsic size means the drawable has no natural size, and it then fills the
        // bounds in that direction. For example, a 24x24 icon with CENTER in the rect 0,0,100,60
        // lands at 38,18 to 62,42.
        Gravity.apply(gravity, width < 0 ? bounds.width() : width, height < 0 ? bounds.height() : height, bounds, out);
        drawable.setBounds(out);
        drawable.draw(canvas);
        RECT_POOL.release(out);
    }

    public static void viewToScreen(Rect rect, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Shifts by the view's on-screen origin; screenToView subtracts the same offset, so the
        // two undo each other as long as the view does not move.
        rect.offset(location[0], location[1]);
    }

    public static void screenToView(Rect rect, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.offset(-location[0], -location[1]);
    }

    public static class RectPool {
        private final ArrayList<Rect> free = new ArrayList<>();

        /**
         * Pops the last free rectangle and clears it so callers never see old coordinates; an
         * empty pool creates a new one.
         */
        public synchronized Rect acquire() {
            if (free.isEmpty()) {
                return new Rect();
            }
            Rect rect = free.remove(free.size() - 1);
            rect.setEmpty();
            return rect;
        }

        public synchronized void release(Rect rect) {
            free.add(rect);
        }
    }
}
