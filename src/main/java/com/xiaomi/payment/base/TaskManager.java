/*
 * Every instance shares one cached thread pool and runs each submitted Callable there. The outcome
 * is posted to a main-thread Handler, where the listener runs only if cancelAll has not been
 * called. A task that throws is dropped silently, and its listener never hears of it. The
 * cancelled flag is never reset, so later execute calls on the same manager also deliver nothing.
 */
package com.xiaomi.payment.base;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a screen's tasks in the background and hands each result to the main thread. After
 * cancelAll no result is handed on.
 */
public class TaskManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public interface TaskListener<T> {
        void onTaskFinished(T result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Future<?>> mFutures = new ArrayList<Future<?>>();
    private volatile boolean mCancelled;

    public <T> void execute(final Callable<T> task, final TaskListener<T> listener) {
        mFutures.add(sExecutor.submit(new Runnable() {
            public void run() {
                final T result;
                try {
                    result = task.call();
                } catch (Exception e) {
                    return;
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        // The flag is checked on the main thread at delivery time, so a result
                        // that finished just before cancelAll is still dropped.
                        if (!mCancelled) {
                            listener.onTaskFinished(result);
                        }
                    }
                });
            }
        }));
    }

    public void cancelAll() {
        mCancelled = true;
        for (Future<?> future : mFutures) {
            // cancel(true) interrupts tasks that are running; whether the work actually stops
            // depends on the task responding to the interrupt.
            future.cancel(true);
        }
        mFutures.clear();
    }
}
