/*
 * Serves ad display requests. getCell checks the blocker config, looks up the entrance's schedule
 * and picks a cell from AdCellCache. Schedule fetches and cache clearing go to AdThreadPool as
 * tasks, so no call here waits on the network. cleanup throttles cache clearing but flushes cached
 * schedules every time.
 */
package com.xiaomi.miui.ad.blocker;

import android.util.Log;

import com.xiaomi.miui.ad.device.AdCellWrapper;
import com.xiaomi.miui.ad.device.AdSchedule;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.task.AdThreadPool;
import com.xiaomi.miui.ad.task.AdScheduleTask;
import com.xiaomi.miui.ad.task.CacheClearTask;

import java.util.Set;

import org.json.JSONObject;

public class AdManager {
    private static AdManager instance;

    /**
     * Both start at zero, so the first preCacheForType and cleanup calls always pass their time
     * checks; the fields are not synchronized.
     */
    private long lastCleanupTime = 0L;
    private long lastPreCacheTime = 0L;

    private AdBlockerManager adConfig;
    private AdCellCache cellCache;
    private AdThreadPool dispatcher;
    private ScheduleCache scheduleCache;

    public static synchronized AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    private AdManager() {
        adConfig = AdBlockerManager.getInstance();
        dispatcher = AdThreadPool.getInstance();
        cellCache = AdCellCache.getInstance();
        scheduleCache = ScheduleCache.getInstance();
    }

    public void preCacheForEntrance(String entranceId, JSONObject payload, AdCell.AdType adType) {
        if (!adConfig.canDownloadInCurrentNetwork(adType))
            return;
        Log.d("Ad SDK", "Pre Cache By Entrance Id");
        AdScheduleTask preLoadTask = new AdScheduleTask(entranceId, adType, payload);
        dispatcher.execute(preLoadTask);

    }

    /**
     * lastPreCacheTime is stamped only after the network check passes, so a call refused for the
     * network does not start a new two-hour wait.
     */
    public void preCacheForType(AdCell.AdType adType) {
        Log.d("Ad SDK", "Pre Cache By Ad Type");
        // at most once every two hours
        if (System.currentTimeMillis() - lastPreCacheTime > 7200000L) {
            if (!adConfig.canDownloadInCurrentNetwork(adType))
                return;
            lastPreCacheTime = System.currentTimeMillis();
            AdScheduleTask preLoadTask = new AdScheduleTask("all", adType, null);
            dispatcher.execute(preLoadTask);
        }
    }

    /**
     * With no schedule, a fetch is queued and any local cell of the type is picked, limited only
     * by the mark. An exhausted schedule still serves this call while a refresh is queued. The
     * show is recorded before picking, so it counts even when no cell comes back.
     */
    public AdCellWrapper getCell(AdCell.AdType adType, String entranceId, JSONObject payload, String mark) {
        if (adConfig.isAdBlocked(adType))
            return null;

        AdSchedule adSchedule = scheduleCache.getSchedule(adType, entranceId);

        AdCellWrapper adCellWrapper;

        if (adSchedule == null) {
            Log.d("Ad SDK", "Schedule Not Found");
            AdScheduleTask scheduleTask = new AdScheduleTask(entranceId, adType, payload);
            dispatcher.execute(scheduleTask);
            Log.d("Ad SDK", "we get a local AdCell");
            adCellWrapper = cellCache.pickCell(adType, mark);

        } else {
            if (adSchedule.isExhausted()) {
                Log.d("Ad SDK", "Schedule Need To Be Refreshed : " + adSchedule.getBookId());
                AdScheduleTask scheduleTask = new AdScheduleTask(entranceId, adType, payload);
                dispatcher.execute(scheduleTask);
            }

            adSchedule.recordShow();

            Set adIds = adSchedule.getAdIds();
            adCellWrapper = cellCache.pickCellFromSet(adIds, adType, mark);

        }

        return adCellWrapper;
    }

    public boolean hasCells() {
        return cellCache.hasCells();
    }


    public void expireCells(String adId, AdCell.AdType adType) {
        cellCache.expireCells(adId, adType);
    }

    public void discardCells(String adId, AdCell.AdType adType) {
        cellCache.discardCells(adId, adType);
    }

    public void cleanup() {
        // at most once every five days
        if (System.currentTimeMillis() - lastCleanupTime > 432000000L) {
            lastCleanupTime = System.currentTimeMillis();
            enqueueCleanup();
        }
        // Runs on every call, outside the five-day throttle.
        scheduleCache.flush();
    }

    private void enqueueCleanup() {
        AdThreadPool.getInstance().execute(new CacheClearTask());
    }

}
