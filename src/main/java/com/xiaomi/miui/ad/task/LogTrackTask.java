/*
 * Signs a prepared list of form pairs and posts it to the log URL from the owning
 * TrackingExecutor's AdUrls. TrackingExecutor.trackLandingPage builds the list and queues this
 * task.
 */
package com.xiaomi.miui.ad.task;

import android.util.Log;

import java.util.List;

import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.exception.AdFailureException;
import com.xiaomi.miui.ad.track.HttpDownloader;
import com.xiaomi.miui.ad.track.RequestSigner;

/**
 * tracking landing page visit cell
 */
class LogTrackTask implements Runnable {
    final TrackingExecutor owner;
    private List params;

    LogTrackTask(TrackingExecutor executor, List parameters) {
        this.owner = executor;
        this.params = parameters;
    }

    @Override
    public void run() {
        // A null or empty list sends nothing.
        if (params != null && params.size() > 0) {
            RequestSigner.addSignature(params, DeviceInfo.clientId, DeviceInfo.media.name());
            try {
                Log.d("Ad SDK", "Start Track Log");
                //submit the event to server
                HttpDownloader.postForm(params, owner.config.getLogUrl());
                Log.d("Ad SDK", "Track Event Success");
            } catch (AdFailureException e) {
                Log.d("Ad SDK", "Lost Log");
                e.printStackTrace();
            }

        }
    }
}
