// Stand-in for the Unicom pay SDK's logger: writes to android.util.Log.
package com.unicom.channel.paysecurity;

import android.util.Log;

public class Logger {
    private static final String TAG = "unipaysdk";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
