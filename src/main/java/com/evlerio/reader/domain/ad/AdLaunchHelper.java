package com.evlerio.reader.domain.ad;

import android.content.Intent;

/**
 * Prepares the main activity's launch for a launch (splash) ad. This build shows no launch ad, so
 * it only records on the intent whether the ad is skipped.
 */
public class AdLaunchHelper {
    /**
     * Changes the given intent and returns that same object, so calls can be chained.
     */
    public static Intent prepareIntent(Intent intent, boolean cancel) {
        intent.putExtra("ad_launch_cancelled", cancel);
        return intent;
    }
}
