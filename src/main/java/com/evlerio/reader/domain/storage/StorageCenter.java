/*
 * Process-wide registry of storage tasks and of listeners, each listener paired with the looper it
 * registered with. hasPendingTasks reports whether any registered task is still unfinished.
 */
package com.evlerio.reader.domain.storage;

import android.os.Looper;

import com.evlerio.reader.common.download.DownloadTaskListener;
import com.evlerio.reader.common.download.IDownloadTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of storage tasks (copies and moves of local books).
 */
public class StorageCenter {
    private static final StorageCenter instance = new StorageCenter();
    /**
     * Copy-on-write, so the loop in hasPendingTasks never throws when tasks change concurrently.
     */
    private final List<IDownloadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Holds one looper per listener, so adding the same listener again replaces its looper.
     */
    private final Map<DownloadTaskListener, Looper> listeners = new ConcurrentHashMap<>();

    public static StorageCenter get() {
        return instance;
    }

    public void addTaskListener(DownloadTaskListener listener, Looper looper) {
        this.listeners.put(listener, looper);
    }

    public void removeTaskListener(DownloadTaskListener listener, Looper looper) {
        // The two-argument remove drops the entry only while the listener is still paired with
        // this looper.
        this.listeners.remove(listener, looper);
    }

    public boolean hasPendingTasks() {
        for (IDownloadTask task : this.tasks) {
            // Any status other than DONE counts as pending, and an empty list gives false.
            if (task.getTaskStatus() != IDownloadTask.TaskStatus.DONE) {
                return true;
            }
        }
        return false;
    }
}
