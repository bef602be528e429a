/*
 * Static helpers for the payment screens: showing or hiding the soft keyboard for a view,
 * formatting fen as yuan text, and checking for any camera.
 */
package com.xiaomi.payment.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;

public class PaymentUtils {

    public static void showSoftInputMethod(Context context, View view, boolean show) {
        // A null view is ignored, since there is no window token to hide from.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An amount in fen as yuan without trailing zeros: 1000 gives "10", 150 "1.5", 1 "0.01".
     */
    public static String getSimplePrice(long fen) {
        // valueOf(fen, 2) reads the long as an unscaled value with two decimals; toPlainString
        // keeps stripTrailingZeros from producing exponent forms such as "1E+1" for 1000.
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY counts front, back or external cameras.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
