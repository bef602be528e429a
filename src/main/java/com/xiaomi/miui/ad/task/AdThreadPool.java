/*
 * A process-wide pool runs ad tasks and is reached through getInstance(). It has two core threads,
 * up to four threads, a queue of 1000 and a handler that logs rejections.
 */
package com.xiaomi.miui.ad.task;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdThreadPool implements RejectedExecutionHandler {
    private static AdThreadPool instance = new AdThreadPool();
    private ArrayBlockingQueue queue = new ArrayBlockingQueue(1000);
    /**
     * With this bounded queue, threads beyond the two core ones start only when 1000 tasks are
     * waiting. Past four threads a task is rejected, and extra threads that sit idle for 100
     * seconds exit.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 100, TimeUnit.SECONDS, queue, this);

    private AdThreadPool() {
    }

    public static AdThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable runner) {
        executor.execute(runner);
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        Log.e("Ad SDK", "rejectedExecution");
    }
}
