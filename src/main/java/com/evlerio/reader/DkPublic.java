/*
 * Reads the distribution channel from the app's manifest meta-data.
 */
package com.evlerio.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DkPublic {
    /**
     * The distribution channel named by the manifest meta-data "channel", else "".
     */
    public static String getDkDistChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any value type is accepted and turned into text, so a numeric channel such as 1001
            // comes back as "1001".
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        // The empty string covers a missing key, a missing meta-data bundle and an unknown package
        // name.
        return "";
    }
}
