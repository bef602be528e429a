/*
 * A single process-wide instance keeps the tasks in a copy-on-write list and each listener's
 * looper in a concurrent map. Reads and registrations can therefore run on different threads
 * without explicit locking.
 */
package com.evlerio.reader.common.download;

import android.os.Binder;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of download tasks, handed to DownloadService's clients as its binder.
 */
public class DownloadCenter extends Binder {
    private static final DownloadCenter instance = new DownloadCenter();
    private final List<IDownloadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Each listener maps to exactly one looper; adding the same listener again replaces its
     * looper.
     */
    private final Map<DownloadTaskListener, Looper> listeners = new ConcurrentHashMap<>();

    public static DownloadCenter get() {
        return instance;
    }

    public void addTaskListener(DownloadTaskListener listener, Looper looper) {
        this.listeners.put(listener, looper);
    }

    public void removeTaskListener(DownloadTaskListener listener, Looper looper) {
        // The two-argument remove drops the entry only while the listener is still mapped to that
        // same looper.
        this.listeners.remove(listener, looper);
    }

    public boolean hasPendingTasks() {
        for (IDownloadTask task : this.tasks) {
            // Any task whose status is not DONE counts as pending; an empty registry reports
            // nothing pending.
            if (task.getTaskStatus() != IDownloadTask.TaskStatus.DONE) {
                return true;
            }
        }
        return false;
    }
}
