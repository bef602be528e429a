/*
 * Process-wide holder for READ_PHONE_STATE plus read and write external storage. A volatile flag
 * caches whether all three are granted, and callers are queued while a request is in flight. The
 * holder is the callback PermissionRequester reports to, so one system result reaches every
 * waiting caller and updates the flag.
 */
package com.evlerio.common.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.app.ManagedContext;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneStoragePermissions implements PermissionCallback {
    private static PhoneStoragePermissions instance = null;
    private final String[] permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private CopyOnWriteArrayList<PermissionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean granted = false;

    private PhoneStoragePermissions() {
        // If any of the three is denied, or a check throws, the holder starts with the flag false.
        try {
            for (String permission : this.permissions) {
                if (ContextCompat.checkSelfPermission(ManagedApp.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                    this.granted = false;
                    return;
                }
            }
            this.granted = true;
        } catch (Throwable e) {
            this.granted = false;
        }
    }

    public void requestPermissions(ManagedContext context, PermissionCallback permissionCallback) {
        // When the flag is already true, onSuccess runs at once on the caller's thread and no
        // request is made.
        if (this.granted) {
            permissionCallback.onSuccess();
            return;
        }
        addCallback(permissionCallback);
        // Every call starts its own system request, even during a pending one. A callback object
        // passed twice is queued only once.
        new PermissionRequester(context, this.permissions, this).request();
    }

    public void addCallback(PermissionCallback permissionCallback) {
        if (this.granted) {
            permissionCallback.onSuccess();
        } else {
            this.callbacks.addIfAbsent(permissionCallback);
        }
    }

    public static synchronized PhoneStoragePermissions getInstance() {
        PhoneStoragePermissions phoneStoragePermissions;
        // This block and the static synchronized method share one class lock, so the lazy creation
        // happens once.
        synchronized (PhoneStoragePermissions.class) {
            if (instance == null) {
                instance = new PhoneStoragePermissions();
            }
            phoneStoragePermissions = instance;
        }
        return phoneStoragePermissions;
    }

    @Override
    public void onSuccess() {
        synchronized (this) {
            // The flag is raised before callbacks run, so any that ask again take the granted
            // path.
            this.granted = true;
            Iterator it = this.callbacks.iterator();
            while (it.hasNext()) {
                ((PermissionCallback) it.next()).onSuccess();
            }
            this.callbacks.clear();
        }
    }

    @Override
    public void onFail() {
        synchronized (this) {
            this.granted = false;
            // The iterator is a snapshot, so the queue is cleared first; a caller that asks again
            // from onFail stays queued for the next result.
            Iterator it = this.callbacks.iterator();
            this.callbacks.clear();
            while (it.hasNext()) {
                ((PermissionCallback) it.next()).onFail();
            }
        }
    }

    public boolean isGranted() {
        // A true flag is returned without rechecking. A false one triggers a fresh system check,
        // which stops at the first denied permission; for example, granted phone state with denied
        // storage still returns false.
        if (!this.granted) {
            for (String permission : this.permissions) {
                if (ContextCompat.checkSelfPermission(ManagedApp.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return this.granted;
                }
            }
            this.granted = true;
        }
        return this.granted;
    }
}
