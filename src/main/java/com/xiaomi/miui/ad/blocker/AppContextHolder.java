/*
 * Holds the application context of whatever Context is passed in, for code such as AdCellCache.
 * setContext always replaces it; initContext sets it only when none is held. Both need a non-null
 * argument, and getContext returns null until one of them has run.
 */
package com.xiaomi.miui.ad.blocker;

import android.content.Context;

public class AppContextHolder {
    private static Context context;

    public synchronized static Context getContext() {
        return context;
    }

    public synchronized static void setContext(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public synchronized static void initContext(Context context) {
        if (AppContextHolder.context == null)
            AppContextHolder.context = context.getApplicationContext();
    }
}
