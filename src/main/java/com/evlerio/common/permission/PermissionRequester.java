/*
 * Asks the host ManagedContext for a set of permissions and, as its listener, turns the result
 * into one onSuccess or onFail on the callback. Success needs every permission it asked for to be
 * granted in the result.
 */
package com.evlerio.common.permission;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evlerio.core.app.ManagedContext;

public class PermissionRequester implements ManagedContext.PermissionListener {
    private final PermissionCallback callback;
    private final String[] permissions;
    private final ManagedContext host;

    public PermissionRequester(ManagedContext context, String[] permissions, PermissionCallback permissionCallback) {
        this.host = context;
        this.permissions = permissions;
        this.callback = permissionCallback;
    }

    /**
     * Package-private shortcut that requests only the spec's single permission.
     */
    PermissionRequester(ManagedContext context, PermissionSpec permissionSpec, PermissionCallback permissionCallback) {
        this(context, new String[]{permissionSpec.getPermissionName()}, permissionCallback);
    }

    public void request() {
        this.host.requestPermissions(this.permissions, this);
    }

    @Override
    public void onPermissionsResult(String[] requestedPermissions, int[] grantResults) {
        // Example: asking for READ and WRITE storage with results [GRANTED, DENIED] fails on WRITE
        // and reports onFail once.
        for (String permission : this.permissions) {
            if (!isGrantedIn(requestedPermissions, grantResults, permission)) {
                this.callback.onFail();
                return;
            }
        }
        this.callback.onSuccess();
    }

    /**
     * The first matching name decides, which relies on grantResults lining up with
     * requestedPermissions. A name missing from the result, as in an empty result, counts as
     * denied.
     */
    private boolean isGrantedIn(String[] requestedPermissions, int[] grantResults, String permission) {
        int i = 0;
        while (i < requestedPermissions.length) {
            if (!TextUtils.equals(permission, requestedPermissions[i])) {
                i++;
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
