/*
 * Null-tolerant helpers for showing, hiding and wiring clicks on Android views, plus a parser from
 * gravity names to Gravity constants. The helpers that return a boolean report false only when the
 * view is null, so callers can tell whether anything was applied.
 */
package com.evlerio.common;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

public class ViewUtils {
    public static boolean bindClick(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return false;
        }
        view.setOnClickListener(onClickListener);
        return true;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // Hidden views are GONE, so they take up no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isVisible(View view) {
        boolean visible = true;
        if (view == null) {
            return false;
        }
        // INVISIBLE and GONE both count as not visible, as does a null view.
        if (view.getVisibility() != View.VISIBLE) {
            visible = false;
        }
        return visible;
    }

    public static boolean show(View view) {
        if (view == null) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }

    public static boolean hide(View view) {
        if (view == null) {
            return false;
        }
        // Uses GONE, the same state setVisible(false) sets, so isVisible then reports false.
        view.setVisibility(View.GONE);
        return true;
    }

    public static int parseGravity(String gravity, int defaultGravity) {
        // Names match case-insensitively and must match whole: "center_vertical" gives
        // Gravity.CENTER_VERTICAL. "top|left", an unknown word, null and empty all fall back to
        // defaultGravity.
        if (TextUtils.isEmpty(gravity)) {
            return defaultGravity;
        }
        if (gravity.equalsIgnoreCase("TOP")) {
            return Gravity.TOP;
        }
        if (gravity.equalsIgnoreCase("BOTTOM")) {
            return Gravity.BOTTOM;
        }
        if (gravity.equalsIgnoreCase("LEFT")) {
            return Gravity.LEFT;
        }
        if (gravity.equalsIgnoreCase("RIGHT")) {
            return Gravity.RIGHT;
        }
        if (gravity.equalsIgnoreCase("CENTER_VERTICAL")) {
            return Gravity.CENTER_VERTICAL;
        }
        if (gravity.equalsIgnoreCase("CENTER_HORIZONTAL")) {
            return Gravity.CENTER_HORIZONTAL;
        }
        if (gravity.equalsIgnoreCase("CENTER")) {
            return Gravity.CENTER;
        }
        return defaultGravity;
    }
}
