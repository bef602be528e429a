package com.evlerio.reader;

import android.content.Context;
import android.content.Intent;

/**
 * Gets the first chance at an incoming intent. No route is registered in this build, so every
 * intent goes on to the main activity.
 */
public class DkRouter {
    /**
     * Creates a new router on each call; the context is not used.
     */
    public static DkRouter from(Context context) {
        return new DkRouter();
    }

    /**
     * True when a route handled the intent.
     */
    public boolean route(Intent intent) {
        // Because this is always false, DkReaderActivity always calls startMainActivity.
        return false;
    }
}
