/*
 * A singleton queues tracking requests on its own thread pool. trackEvent wraps its arguments in
 * an AdTracker that a TrackEventTask runs, while trackLandingPage builds the form pairs itself and
 * hands them to a LogTrackTask. Both task types read the log URL through the package-visible
 * config field. The pool has two core threads and at most four, over a queue of 1000.
 */
package com.xiaomi.miui.ad.task;

import android.text.TextUtils;

import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

import com.xiaomi.miui.ad.blocker.AdUrls;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.stats.AdEvent;
import com.xiaomi.miui.ad.stats.NetworkType;
import com.xiaomi.miui.ad.track.HashUtil;

public class TrackingExecutor implements RejectedExecutionHandler {
    private static TrackingExecutor instance = new TrackingExecutor();

    private ThreadPoolExecutor executor;

    private ArrayBlockingQueue queue = new ArrayBlockingQueue(1000);

    /**
     * LogTrackTask and TrackEventTask read this through their owner reference to find the log URL.
     */
    AdUrls config;

    private TrackingExecutor() {
        config = AdUrls.getInstance();
        executor = new ThreadPoolExecutor(2, 4, 100, TimeUnit.SECONDS, queue, this);
    }

    public static TrackingExecutor getInstance() {
        return instance;
    }

    /**
     * Returns at once; the AdTracker and the server configs are used later on a pool thread.
     */
    public void trackEvent(long ts, AdEvent event, NetworkType networkType, String adId, AdCell.AdType type, String detail, ClientInfo.BookInfo bookInfo, AdServerConfig... configArray) {
        AdTracker task = new AdTracker(this, ts, event, networkType, adId, type, detail, bookInfo, configArray);
        executor.execute(new TrackEventTask(this, task));
    }

    /**
     * The sv, t, ai, e and ci pairs are always sent. The url, n, at, i and m pairs are added only
     * when their value is present.
     */
    public void trackLandingPage(long ts, AdCell.AdType type, String adId, NetworkType networkType, String landingPage, long clickId) {
        //prepare request params
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("sv", DeviceInfo.protocolVersion));
        parameters.add(new BasicNameValuePair("t", String.valueOf(ts)));
        parameters.add(new BasicNameValuePair("ai", adId));
        parameters.add(new BasicNameValuePair("e", AdEvent.LANDING_PAGE.name()));
        // The click id goes out as decimal text, e.g. 3 becomes "3".
        parameters.add(new BasicNameValuePair("ci", String.valueOf(clickId)));
        if (!TextUtils.isEmpty(landingPage)) {
            parameters.add(new BasicNameValuePair("url", landingPage));
        }

        if (networkType != null) {
            parameters.add(new BasicNameValuePair("n", networkType.name()));
        }
        //Ad Type
        if (type != null) {
            // The type is sent as its protobuf number rather than its name, unlike the "at" pair
            // in AdScheduleTask.
            parameters.add(new BasicNameValuePair("at", String.valueOf(type.getNumber())));
        }
        //device id, sent hashed
        if (!TextUtils.isEmpty(DeviceInfo.imei)) {
            parameters.add(new BasicNameValuePair("i", HashUtil.md5(DeviceInfo.imei)));
        }
        if (!TextUtils.isEmpty(DeviceInfo.mac)) {
            parameters.add(new BasicNameValuePair("m", DeviceInfo.mac));
        }
        executor.execute(new LogTrackTask(this, parameters));
    }

    /**
     * Tasks rejected when the queue holds 1000 and all four threads are busy are dropped without
     * any log, unlike in AdThreadPool.
     */
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
    }
}
