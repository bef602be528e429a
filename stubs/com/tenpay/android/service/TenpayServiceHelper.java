// Stand-in for the Tenpay SDK's service helper. Tenpay is not installed unless a test installs its
// package; its payments always answer "not paid".
package com.tenpay.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

public class TenpayServiceHelper {
    public static final String TENPAY_PACKAGE = "com.tenpay.android.service";

    private final Context mContext;

    public TenpayServiceHelper(Context context) {
        mContext = context;
    }

    public boolean isTenpayServiceInstalled(int minVersion) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(TENPAY_PACKAGE, 0);
            return info.versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean pay(Map<String, String> params, Handler callback, int what) {
        callback.sendMessage(callback.obtainMessage(what, "{\"statusCode\":\"-1\",\"info\":\"unpaid\",\"result\":\"\"}"));
        return true;
    }
}
