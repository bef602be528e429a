/*
 * Helpers that run work either on the main thread or on a shared cached thread pool with no thread
 * limit.
 */
package com.evlerio.core.sys;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static Handler uiHandler = null;

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main looper, which keeps it in order with the caller;
        // from any other thread the runnable is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler().post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one main-looper Handler.
     */
    private static synchronized Handler uiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }
}
