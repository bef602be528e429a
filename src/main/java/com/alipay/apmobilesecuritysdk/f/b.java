package com.alipay.apmobilesecuritysdk.f;

import java.util.LinkedList;

// Runs queued tasks one after another on a single worker thread.
public final class b {
    /**
     * Single shared instance, so every caller feeds the same queue and at most one worker runs at
     * a time.
     */
    private static b a = new b();
    Thread b = null;
    LinkedList<Runnable> c = new LinkedList<>();

    public static b a() {
        return a;
    }

    /**
     * Starts a worker only when none is alive; later calls just append and are picked up by the
     * running loop.
     */
    public final synchronized void a(Runnable runnable) {
        this.c.add(runnable);
        if (this.b == null) {
            this.b = new Thread(new c(this));
            this.b.start();
        }
    }
}
