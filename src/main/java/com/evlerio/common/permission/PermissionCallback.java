/*
 * Callback pair reporting whether a permission request succeeded or failed.
 */
package com.evlerio.common.permission;

public interface PermissionCallback {
    void onSuccess();

    void onFail();
}
