/*
 * Caches AdSchedule objects in a map keyed by book id and ad type, in front of AdScheduleStore.
 * getSchedule loads a miss from the store. When the map already holds 100 or more entries, it
 * writes them all to the store and empties the map before adding the new one. saveSchedule writes
 * to both; flush writes every cached schedule back without clearing. deleteSchedule removes from
 * map and store, while evictSchedule touches only the map.
 */
package com.xiaomi.miui.ad.blocker;

import com.xiaomi.miui.ad.database.AdScheduleStore;
import com.xiaomi.miui.ad.device.AdSchedule;
import com.xiaomi.miui.ad.proto.AdCell;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleCache {
    private static ScheduleCache instance;

    private AdScheduleStore scheduleStore;
    private AdUrls urls;
    /**
     * Keys come from scheduleKey; values are AdSchedule. The 100-entry limit is checked only in
     * getSchedule, so saveSchedule can grow the map past it.
     */
    private ConcurrentHashMap scheduleMap;

    public static synchronized ScheduleCache getInstance() {
        if (instance == null)
            instance = new ScheduleCache();
        return instance;
    }

    private ScheduleCache() {
        scheduleStore = AdScheduleStore.getInstance();
        urls = AdUrls.getInstance();
        scheduleMap = new ConcurrentHashMap();
    }

    /**
     * Returns null when neither map nor store has the schedule. A loaded schedule is stored under
     * the key built from its own type and book id and then read back through the requested key. It
     * is therefore returned only when those two keys agree.
     */
    public AdSchedule getSchedule(AdCell.AdType adType, String bookId) {
        String key = scheduleKey(adType, bookId);

        if (!scheduleMap.containsKey(key)) {
            AdSchedule adSchedule = scheduleStore.findSchedule(adType, bookId);
            if (adSchedule == null) return null;

            // persist and drop the in-memory map once it grows too large
            if (scheduleMap.size() >= 100) {
                for (AdSchedule schedule : (Collection<AdSchedule>) scheduleMap.values()) {
                    scheduleStore.insertSchedule(schedule);
                }
                scheduleMap.clear();
            }
            if (adSchedule != null) {
                scheduleMap.put(scheduleKey(adSchedule.getAdType(), adSchedule.getBookId()), adSchedule);
            }

        }
        return (AdSchedule) (scheduleMap.containsKey(key) ? scheduleMap.get(key) : null);

    }

    public void saveSchedule(AdSchedule adSchedule) {
        // The update time is stamped before the insert, so the stored row carries it.
        adSchedule.updateLastUpdateTime();
        scheduleStore.insertSchedule(adSchedule);

        scheduleMap.put(scheduleKey(adSchedule.getAdType(), adSchedule.getBookId()), adSchedule);
    }

    public void deleteSchedule(AdSchedule adSchedule) {
        evictSchedule(adSchedule);
        scheduleStore.deleteSchedule(adSchedule);
    }

    public void evictSchedule(AdSchedule adSchedule) {
        String key = scheduleKey(adSchedule.getAdType(), adSchedule.getBookId());
        if (scheduleMap.containsKey(key)) {
            scheduleMap.remove(key);
        }
    }

    /**
     * Keeps the map as it is; AdManager.cleanup calls this on every run.
     */
    public void flush() {
        if (scheduleMap != null && scheduleMap.size() > 0) {
            AdSchedule schedule;
            for (Iterator iterator = scheduleMap.values().iterator(); iterator.hasNext(); ) {
                schedule = (AdSchedule) iterator.next();
                scheduleStore.insertSchedule(schedule);
            }
        }
    }

    /**
     * Scans the store's full list rather than the map, and removes each schedule reporting
     * isInactive from both map and store.
     */
    public void purgeRefreshable() {
        List allSchedules = scheduleStore.getAllSchedules();
        Iterator iterator = allSchedules.iterator();
        while (iterator.hasNext()) {
            AdSchedule adSchedule = (AdSchedule) iterator.next();
            if (adSchedule.isInactive()) {
                deleteSchedule(adSchedule);
            }
        }
    }

    /**
     * Example: book "b1" and type EvlerioFullScreenAd give the key "b1\tEvlerioFullScreenAd".
     */
    private String scheduleKey(AdCell.AdType adType, String bookId) {
        return bookId + "\t" + adType.name();
    }
}
