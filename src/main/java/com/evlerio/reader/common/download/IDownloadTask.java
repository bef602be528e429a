package com.evlerio.reader.common.download;

/**
 * A download or storage task as the task centers see it: pending until its status is DONE.
 */
public interface IDownloadTask {
    enum TaskStatus {
        PENDING,
        DONE
    }

    /**
     * No state is named in the build.
     */
    enum TaskState {
    }

    /**
     * Any status other than DONE makes DownloadCenter report pending tasks.
     */
    TaskStatus getTaskStatus();
}
