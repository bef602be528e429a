/*
 * Extracts an archive into a target directory through a native routine, either unconditionally or
 * only after a storage-permission check.
 */
package com.evlerio.lib.archive;

import android.content.Context;

import com.evlerio.common.permission.StorageWriteChecker;

public class DkarchLib extends ArchiveBase {
    private native static void extract(String archivePath, String targetDir);


    public static void extractArchive(String archivePath, String targetDir) {
        extract(archivePath, targetDir);
    }

    /**
     * Returns true only when permission is present and extraction is called; without permission
     * nothing is extracted and false is returned.
     */
    public static boolean extractArchiveIfPermitted(Context context, String archivePath, String targetDir) {
        if (StorageWriteChecker.hasStoragePermission(context)) {
            extract(archivePath, targetDir);
            return true;
        }
        return false;
    }
}
