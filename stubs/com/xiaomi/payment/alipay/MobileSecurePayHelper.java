// Stand-in for the Alipay secure-pay client's helper: tells whether the secure-pay app is
// installed. Nothing is installed unless a test installs the package.
package com.xiaomi.payment.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {
    public static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";

    private final Context mContext;

    public MobileSecurePayHelper(Context context) {
        mContext = context;
    }

    public boolean detectMobile_sp() {
        try {
            mContext.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
