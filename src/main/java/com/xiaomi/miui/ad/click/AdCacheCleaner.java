/*
 * Synchronized clear() forwards to cleanup on the AdManager singleton captured at construction.
 */
package com.xiaomi.miui.ad.click;

import com.xiaomi.miui.ad.blocker.AdManager;

/**
 * @hide
 */
public class AdCacheCleaner {

    private AdManager adManager = AdManager.getInstance();

    public synchronized void clear() {
        adManager.cleanup();
    }
}
