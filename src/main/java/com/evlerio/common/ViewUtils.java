package com.evlerio.common;

import android.text.TextUtils;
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
            // 0 is VISIBLE and 8 is GONE, so hidden views take up no layout space.
            view.setVisibility(visible ? 0 : 8);
        }
    }

    public static boolean isVisible(View view) {
        // INVISIBLE and GONE both count as not visible.
        boolean visible = true;
        if (view == null) {
            return false;
        }
        if (view.getVisibility() != 0) {
            visible = false;
        }
        return visible;
    }

    public static boolean show(View view) {
        if (view == null) {
            return false;
        }
        view.setVisibility(0);
        return true;
    }

    public static boolean hide(View view) {
        if (view == null) {
            return false;
        }
        view.setVisibility(8);
        return true;
    }

    /**
     * Maps a name, ignoring case, to Android Gravity values; unknown names return the default.
     */
    public static int parseGravity(String gravity, int defaultGravity) {
        if (TextUtils.isEmpty(gravity)) {
            return defaultGravity;
        }
        if (gravity.equalsIgnoreCase("TOP")) {
            return 48;
        }
        if (gravity.equalsIgnoreCase("BOTTOM")) {
            return 80;
        }
        if (gravity.equalsIgnoreCase("LEFT")) {
            return 3;
        }
        if (gravity.equalsIgnoreCase("RIGHT")) {
            return 5;
        }
        if (gravity.equalsIgnoreCase("CENTER_VERTICAL")) {
            // CENTER_VERTICAL 16 and CENTER_HORIZONTAL 1 combine to CENTER 17.
            return 16;
        }
        if (gravity.equalsIgnoreCase("CENTER_HORIZONTAL")) {
            return 1;
        }
        if (gravity.equalsIgnoreCase("CENTER")) {
            return 17;
        }
        return defaultGravity;
    }
}
