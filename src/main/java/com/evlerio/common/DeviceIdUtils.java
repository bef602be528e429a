/*
 * Decides whether a device falls in a gray bucket. It picks a device id: DeviceIdentifier's id on
 * API 28 and below, and the OAID above that. It hashes the id with MD5 and reads the last hex
 * digit as a bucket from 0 to 15. isInGrayBucket is true when that bucket lies in either of two
 * inclusive ranges.
 */
package com.evlerio.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evlerio.common.permission.DeviceIdentifier;
import com.evlerio.core.sys.HashUtils;
import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.ReaderEnv;
import com.miui.deviceid.IdentifierManager;

public class DeviceIdUtils {
    public static boolean isInGrayBucket(Context context, int[] firstRange, int[] secondRange) {
        boolean inBucket = false;
        // When onMiui is false, no id is read and the answer is false.
        if (!ReaderEnv.get().onMiui()) {
            return false;
        }
        String deviceId = getDeviceId(context);
        // Covers an empty id as well as the null DeviceIdentifier returns when privacy is not
        // agreed.
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (isInRange(deviceId, firstRange) || isInRange(deviceId, secondRange)) {
            inBucket = true;
        }
        return inBucket;
    }

    public static String getDeviceId(Context context) {
        // Through API 28 the id comes from DeviceIdentifier, and any throwable it raises becomes
        // an empty string.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                return DeviceIdentifier.getDeviceIdentifier(PrivacyManager.get());
            } catch (Throwable th) {
                return "";
            }
        } else if (!IdentifierManager.isSupported()) {
            return "";
        } else {
            return getOaid(context);
        }
    }

    // Buckets the id by the last hex digit of its MD5 hash.
    public static boolean isInRange(String id, int[] range) {
        boolean inRange = false;
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String hash = HashUtils.digest(id, "md5");
        // Example: a hash ending in 'c' parses as 12, which lies in range {8, 15} but not in {0,
        // 7}. range must hold at least two entries, read as inclusive lower and upper bounds.
        int bucket = Integer.parseInt(hash.substring(hash.length() - 1), 16);
        if (bucket >= range[0] && bucket <= range[1]) {
            inRange = true;
        }
        return inRange;
    }

    private static String getOaid(Context context) {
        return IdentifierManager.getOAID(context);
    }
}
