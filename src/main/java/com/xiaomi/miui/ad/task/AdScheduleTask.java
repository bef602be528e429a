/*
 * Fetches an ad schedule for one placement and ad type from the schedule server, caches it, then
 * completes each usable cell in it. run() dedups by placement plus type through a static key set
 * and lock, calls refreshAd(true) so the server is always asked, then updateCells() walks the
 * schedule field that refreshAd set. fetchSchedule() packs client info as Base64 protobuf into
 * form pairs and decodes the "data" reply into an AdSchedule. Each cell is processed in turn on
 * this same thread, and the cache for the first cell's type is trimmed at the end.
 */
package com.xiaomi.miui.ad.task;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.miui.ad.proto.AdCell;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.xiaomi.miui.ad.blocker.AdBlockerManager;
import com.xiaomi.miui.ad.blocker.AdRequester;
import com.xiaomi.miui.ad.blocker.AdUrls;
import com.xiaomi.miui.ad.blocker.ScheduleCache;
import com.xiaomi.miui.ad.database.AppInstallStore;
import com.xiaomi.miui.ad.device.AdCellWrapper;
import com.xiaomi.miui.ad.device.AdSchedule;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.exception.AdException;
import com.xiaomi.miui.ad.exception.AdFailureException;
import com.xiaomi.miui.ad.track.Base64Util;
import com.xiaomi.miui.ad.track.CacheCleaner;

public class AdScheduleTask implements Runnable {
    /**
     * Holds the keys from buildKey() of schedules currently being fetched; it is shared across all
     * instances and guarded by lock.
     */
    private static Set inProgress = new HashSet();
    private static Object lock = new Object();

    //placement id which allocated for the ad cells
    private String placement;
    private JSONObject params;
    private AdCell.AdType adType;
    private ScheduleCache scheduleCache;
    private AdSchedule schedule;
    private AdUrls serverConfig;
    private AdBlockerManager blockerManager;

    public AdScheduleTask(String placement, AdCell.AdType adType, JSONObject params) {
        this.placement = placement;
        this.adType = adType;
        this.params = params;
        scheduleCache = ScheduleCache.getInstance();
        serverConfig = AdUrls.getInstance();
        blockerManager = AdBlockerManager.getInstance();
    }

    /**
     * Returns true when a schedule is usable: either a non-exhausted cached one, which is only
     * considered when force is false, or a fetched one with cells, which is then saved. It returns
     * false when the network check blocks downloading, the fetch throws, or the result is null or
     * has no cells.
     */
    private boolean refreshAd(boolean force) {
        boolean result = true;
        Log.d("Ad SDK", "Start To Refresh AD");
        //unless forced, reuse a cached schedule that is not exhausted
        if (!force) {
            AdSchedule cachedSchedule = scheduleCache.getSchedule(adType, placement);
            if (cachedSchedule != null && !cachedSchedule.isExhausted()) {
                Log.d("Ad SDK", "Ad Schedule Exists");
                schedule = cachedSchedule;
                return result;
            }
        }
        //if we can download
        if (!blockerManager.canDownloadInCurrentNetwork(adType)) {
            result = false;
            return result;
        }
        //get schedule from server
        try {
            schedule = fetchSchedule(adType, placement, params);
        } catch (AdException e) {
            e.printStackTrace();
            return false;
        }
        if (schedule != null && schedule.hasCells()) {
            scheduleCache.saveSchedule(schedule);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sends three pairs: "sv" with DeviceInfo.protocolVersion, "at" with the type name, and "c"
     * with the Base64 of the client protobuf built for this type, placement and params. It returns
     * null when the reply is missing, its status is not "ok", or its data decodes to nothing.
     */
    private AdSchedule fetchSchedule(AdCell.AdType type, String placement, JSONObject params) throws AdException {
        Log.d("Ad SDK", "Get Ad Schedule From Server, " + placement + ", " + type.name() + ", " + params + "," + System.currentTimeMillis());
        List pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("sv", DeviceInfo.protocolVersion));
        //Ad Schedule Type
        pairs.add(new BasicNameValuePair("at", type.name()));
        byte[] data = null;
        data = DeviceInfo.buildClientForAdType(type, placement, params).toByteArray();
        pairs.add(new BasicNameValuePair("c", Base64Util.encode(data)));
        JSONObject scheduleObj = null;
        try {
            //try to post
            scheduleObj = AdRequester.fetchAds(pairs, serverConfig.getScheduleUrl());
            if (scheduleObj != null && "ok".equals(scheduleObj.optString("status"))) {
                //if we successfully request the data from server
                byte[] scheduleBytes = Base64Util.decode(scheduleObj.optString("data"));
                //if schedule bytes exists
                if (scheduleBytes != null && scheduleBytes.length > 0) {
                    return new AdSchedule(scheduleBytes);
                } else {
                    Log.d("Ad SDK", "Get Ad Schedule From Server : Schedule Data is Blank");
                }
            }
        } catch (AdFailureException e) {
            Log.d("Ad SDK", "Get Ad Schedule From Server Fail " + e.getMessage());
            e.printStackTrace();
            throw new AdException("Get Ad Schedule From Server Fail : Http Post Fail");
        } catch (InvalidProtocolBufferException e) {
            Log.d("Ad SDK", "Get Ad Schedule From Server Fail " + e.getMessage());
            e.printStackTrace();
            throw new AdException("Get Ad Schedule From Server Fail : Bad Data");
        }
        return null;
    }

    /**
     * Does nothing when there is no schedule or it has no cells. Otherwise each cell is filtered
     * by type, then completed synchronously through AdCompleteTask.processCell() rather than
     * run(), so the per-cell key set is not consulted.
     */
    private void updateCells() {
        if (schedule != null &&
                schedule.build().getAdCellsList() != null &&
                schedule.build().getAdCellsList().size() > 0) {
            // The type of the first cell is remembered and passed to CacheCleaner after the loop,
            // even if that first cell is later skipped.
            AdCell.AdType retAdType = null;
            boolean typeFound = false;
            for (AdCell.Cell retCell : schedule.build().getAdCellsList()) {
                if (!typeFound) {
                    //if ad type not set
                    retAdType = retCell.getAdType();
                    typeFound = true;
                }
                Log.d("Ad SDK", "Ad Content:"+retCell.toString());

                switch (retCell.getAdType()) {
                    case FictionBannerAd:
                        // An empty branch keeps the cell and continue skips it. A FictionBannerAd
                        // is kept only when it has content and its package is neither installed
                        // nor in AppInstallStore, and the other two types need their matching
                        // content. Unlisted types fall through to processCell, which logs them and
                        // returns false.
                        if (retCell.hasFictionBannerAdContent()
                                && !DeviceInfo.isPackageInstalled(retCell.getFictionBannerAdContent().getPackageName())
                                && AppInstallStore.getInstance().findByPackage(retCell.getFictionBannerAdContent().getPackageName()) == null) {
                        } else {
                            continue;
                        }
                        break;
                    case EvlerioFullScreenAd:
                        if (retCell.hasEvlerioFullScreenAdContent()) {
                        } else {
                            continue;
                        }
                        break;
                    case TvScreenAd:
                        if (retCell.hasTvFullScreenAdContent()) {
                        } else
                        {
                            Log.d("Ad SDK", "tv screen Ad has no screen ad content");
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                AdCompleteTask completeTask = new AdCompleteTask(new AdCellWrapper(retCell));
                // A failure for one cell is logged, and the loop goes on with the next cell.
                try {
                    completeTask.processCell();
                } catch (AdException e) {
                    Log.d("Ad SDK", "Download Ad Fail : " + retCell.toString());
                    e.printStackTrace();
                }
            }
            if (typeFound) {
                CacheCleaner.trimCache(retAdType);
            }
        }
    }

    /**
     * Placement "home" with FictionBannerAd gives "homeFictionBannerAd".
     */
    private String buildKey(String placement, AdCell.AdType adType) {
        return placement + adType.name();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        String key = buildKey(placement, adType);
        if (!TextUtils.isEmpty(key)) {
            synchronized (lock) {
                if (inProgress.contains(key)) {
                    Log.d("Ad SDK", "Ad Schedule Task Already In Process : " + key);
                    return;
                }
                inProgress.add(key);
            }
            Log.d("Ad SDK", "now we start to download ad schedule");
            // The return value is ignored. updateCells reads the schedule field, which stays null
            // on a new task when downloading was blocked or the fetch threw.
            refreshAd(true);
            Log.d("Ad SDK", "now we start to update the schedule cell");
            updateCells();
            synchronized (lock) {
                inProgress.remove(key);
            }
        }
    }
}
