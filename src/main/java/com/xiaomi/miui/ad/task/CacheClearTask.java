/*
 * Trims the ad cell cache and purges refreshable schedules after a one-second delay, and lets only
 * one run happen at a time through a static flag.
 */
package com.xiaomi.miui.ad.task;

import android.util.Log;

import com.xiaomi.miui.ad.blocker.AdCellCache;
import com.xiaomi.miui.ad.blocker.ScheduleCache;

public class CacheClearTask implements Runnable {
    private static boolean running = false;
    private static Object lock = new Object();

    @Override
    public void run() {
        try {
            // An interrupt only cuts the delay short, and the clear still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        // A run that finds the flag already set returns without clearing.
        synchronized (lock) {
            if (running) {
                Log.d("Ad SDK", "Ad Complete Task In Process");
                return;
            }
            running = true;
        }
        Log.d("Ad SDK", "Start Ad Clear Task");
        AdCellCache.getInstance().trim();
        ScheduleCache.getInstance().purgeRefreshable();
        synchronized (lock) {
            running = false;
        }
    }
}
