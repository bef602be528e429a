/*
 * Callbacks that a task center calls when a download task, its status or its state changes.
 */
package com.evlerio.reader.common.download;

public interface DownloadTaskListener {
    void onTaskChanged(IDownloadTask task);

    void onTaskStatusChanged(IDownloadTask task, IDownloadTask.TaskStatus status);

    void onTaskStateChanged(IDownloadTask task, IDownloadTask.TaskState state);
}
