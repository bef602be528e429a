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
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            // The queue is read under the runner's lock, which producers add under; seeing it empty
            // and clearing the thread field are one step, so a later enqueue starts a fresh worker.
            while (true) {
                synchronized (this.a) {
                    if (this.a.c.isEmpty()) {
                        this.a.b = null;
                        return;
                    }
                    runnable = this.a.c.get(0);
                    this.a.c.remove(0);
                }
                if (runnable != null) {
                    // A null task is dropped rather than run.
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // After a task threw and ended the loop, clearing the thread field (unless a fresh
            // worker already took it) lets the next enqueue start a fresh worker.
            synchronized (this.a) {
                if (this.a.b == Thread.currentThread()) {
                    this.a.b = null;
                }
            }
        }
    }
}
