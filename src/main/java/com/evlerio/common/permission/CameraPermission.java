/*
 * Gets the camera permission in two stages. First the system grant goes through
 * PermissionRequester; then, if canProceed is false, an in-app PermissionDialog is shown, and its
 * OK stores confirmation via markConfirmed. The caller's onSuccess runs only after both stages
 * pass, and onFail when the system denies or the dialog is refused. A permission that is already
 * granted skips straight to the second stage.
 */
package com.evlerio.common.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.reader.DkApp;
import com.evlerio.resources.R;

public class CameraPermission implements PermissionSpec {
    private final ManagedContext activity;
    private final String permissionName = "android.permission.CAMERA";

    private CameraPermission(ManagedContext context) {
        this.activity = context;
    }

    public static CameraPermission create(ManagedContext context) {
        return new CameraPermission(context);
    }

    public void request(final PermissionCallback permissionCallback) {
        if (!isGranted()) {
            new PermissionRequester(this.activity, this, new PermissionCallback() {
                @Override
                public void onSuccess() {
                    // The system grant alone is not enough while inCtaMode is on and no
                    // confirmation is stored; the dialog must still be accepted.
                    if (canProceed()) {
                        permissionCallback.onSuccess();
                    } else {
                        new PermissionDialog(activity, CameraPermission.this, permissionCallback).showDialog();
                    }
                }

                @Override
                public void onFail() {
                    permissionCallback.onFail();
                }
            }).request();
        } else if (canProceed()) {
            permissionCallback.onSuccess();
        } else {
            new PermissionDialog(this.activity, this, permissionCallback).showDialog();
        }
    }

    @Override
    public String getPromptText() {
        return DkApp.get().getString(R.string.welcome__camera_access_view__prompt);
    }

    /**
     * Checks against DkApp's application context rather than the held activity.
     */
    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(DkApp.get(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canProceed() {
        DkApp dkApp = DkApp.get();
        // Outside inCtaMode this is always true; inside it, true only once markConfirmed has
        // stored the confirmation.
        return !dkApp.inCtaMode() || dkApp.isCameraPermissionConfirmed();
    }

    @Override
    public void markConfirmed() {
        DkApp.get().setCameraPermissionConfirmed();
    }

    @Override
    public String getPermissionName() {
        return "android.permission.CAMERA";
    }
}
