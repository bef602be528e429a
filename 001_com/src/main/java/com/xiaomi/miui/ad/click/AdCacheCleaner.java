package com.xiaomi.miui.ad.click;

import com.xiaomi.miui.ad.blocker.AdManager;

/**
 * @hide
 */
public class AdCacheCleaner {

    /**
     * Never assigned in the code shown; clear() throws NullPointerException unless it is set.
     */
    private AdManager adManager;

    public synchronized void clear() {
        adManager.cleanup();
    }
}
