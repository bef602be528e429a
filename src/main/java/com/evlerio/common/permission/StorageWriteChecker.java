/*
 * Checks only WRITE_EXTERNAL_STORAGE for the given context and returns true just when it is
 * currently granted; read access is not checked and nothing is cached.
 */
package com.evlerio.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class StorageWriteChecker {
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
