/*
 * Detects MIUI by checking that the MIUI version-name system property is non-empty.
 */
package com.evlerio.core.sys;

import android.text.TextUtils;

import miuipub.os.SystemProperties;

public class DeviceUtils {
    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name", ""));
    }
}
