/*
 * Runs one tracking event on a TrackingExecutor pool thread. It asks its AdTracker for the form
 * pairs, signs them with the client id and media name, and posts them to the owner's log URL. Any
 * failure along the way is logged, and the event is not attempted again.
 */
package com.xiaomi.miui.ad.task;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.exception.AdFailureException;
import com.xiaomi.miui.ad.track.HttpDownloader;
import com.xiaomi.miui.ad.track.RequestSigner;

class TrackEventTask implements Runnable {
    final TrackingExecutor owner;
    private AdTracker task;

    public TrackEventTask(TrackingExecutor executor, AdTracker task) {
        this.owner = executor;
        this.task = task;
    }

    @Override
    public void run() {
        //get the params
        List params = null;
        // If building the params throws an encoding or protobuf error, params stays null and the
        // signing and post below are skipped.
        try {
            params = task.buildParams();
        } catch (UnsupportedEncodingException e) {
            Log.d("Ad SDK", "Track Params Error");
            e.printStackTrace();
        } catch (InvalidProtocolBufferException protocolBufferException) {
            protocolBufferException.printStackTrace();
        }
        if (params != null) {
            RequestSigner.addSignature(params, DeviceInfo.clientId, DeviceInfo.media.name());
            try {
                Log.d("Ad SDK", "Start Track Event");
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
