/*
 * Android service that stays alive while download or storage tasks are pending and stops itself
 * once both centers are idle. On create it subscribes to task events from both centers on the main
 * looper, and it rechecks idleness on each start command and on each status or state change. If
 * the app is not ready, it stops at once without subscribing. onDestroy unsubscribes only when the
 * app is ready.
 */
package com.evlerio.reader.common.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.domain.storage.StorageCenter;

public class DownloadService extends Service implements DownloadTaskListener {
    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to the download center instance itself.
        return DownloadCenter.get();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DkApp.get().isReady()) {
            this.stopIfIdle();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!DkApp.get().isReady()) {
            this.stopSelf();
        } else {
            DownloadCenter.get().addTaskListener(this, Looper.getMainLooper());
            StorageCenter.get().addTaskListener(this, Looper.getMainLooper());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DkApp.get().isReady()) {
            DownloadCenter.get().removeTaskListener(this, Looper.getMainLooper());
            StorageCenter.get().removeTaskListener(this, Looper.getMainLooper());
        }

    }

    @Override
    public void onTaskChanged(IDownloadTask task) {
    }

    @Override
    public void onTaskStatusChanged(IDownloadTask task, IDownloadTask.TaskStatus status) {
        this.stopIfIdle();
    }

    @Override
    public void onTaskStateChanged(IDownloadTask task, IDownloadTask.TaskState state) {
        this.stopIfIdle();
    }

    /**
     * Stops only when neither center reports pending tasks. A task in either one keeps the service
     * running.
     */
    private void stopIfIdle() {
        if (!DownloadCenter.get().hasPendingTasks() && !StorageCenter.get().hasPendingTasks()) {
            this.stopSelf();
        }

    }
}
