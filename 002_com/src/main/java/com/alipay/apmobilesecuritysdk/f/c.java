package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

/**
 * Worker loop that drains the queue of its owning runner until it is empty.
 */
final class c implements Runnable {
    final b a;

    c(b serialTaskRunner) {
        this.a = serialTaskRunner;
    }

    @Override
    public final void run() {
        Runnable runnable;
        try {
            Process.setThreadPriority(0);
            // The queue is read here without taking the runner's lock, while producers add under
            // it.
            while (!this.a.c.isEmpty()) {
                runnable = this.a.c.get(0);
                this.a.c.remove(0);
                if (runnable != null) {
                    // A null task is dropped rather than run.
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Clearing the thread field lets the next enqueue start a fresh worker, including
            // after a task threw and ended the loop.
            this.a.b = null;
        }
    }
}
