/*
 * Process-wide holder for four permissions: phone state, accounts, and read and write external
 * storage. A volatile flag caches whether all four are granted, and callers are queued while a
 * request runs. The holder serves as PermissionRequester's callback, so one system result reaches
 * every queued caller and updates the flag.
 */
package com.evlerio.common.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.app.ManagedContext;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneStorageAccountPermissions implements PermissionCallback {
    private static PhoneStorageAccountPermissions instance = null;
    private final String[] permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.GET_ACCOUNTS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private CopyOnWriteArrayList<PermissionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean granted = false;

    private PhoneStorageAccountPermissions() {
        // A single denied permission, or any throwable from the checks, leaves the flag false.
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
        // When already granted, the caller is answered synchronously and nothing is requested.
        if (this.granted) {
            permissionCallback.onSuccess();
            return;
        }
        addCallback(permissionCallback);
        // A new system request starts on every call, even while one is pending; addIfAbsent stops
        // the same callback object being queued twice.
        new PermissionRequester(context, this.permissions, this).request();
    }

    public void addCallback(PermissionCallback permissionCallback) {
        if (this.granted) {
            permissionCallback.onSuccess();
        } else {
            this.callbacks.addIfAbsent(permissionCallback);
        }
    }

    public static synchronized PhoneStorageAccountPermissions getInstance() {
        PhoneStorageAccountPermissions phoneStorageAccountPermissions;
        // The nested block takes the same class lock the static synchronized method already holds,
        // so only one instance is created.
        synchronized (PhoneStorageAccountPermissions.class) {
            if (instance == null) {
                instance = new PhoneStorageAccountPermissions();
            }
            phoneStorageAccountPermissions = instance;
        }
        return phoneStorageAccountPermissions;
    }

    @Override
    public void onSuccess() {
        synchronized (this) {
            // Setting the flag first means a callback that calls requestPermissions again is
            // answered at once.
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
        // Reports only the cached flag, without asking the system. It reflects the state found at
        // construction or the last request result, so a grant made elsewhere shows only after a
        // later request.
        return this.granted;
    }
}
