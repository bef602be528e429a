/*
 * Default ILogger that sends each error to Android's Log.e with its throwable.
 */
package com.xiaomi.xmsf.common;

import android.util.Log;

public class DefaultLogger implements ILogger {
    @Override
    public void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
