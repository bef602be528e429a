/*
 * Confirmation dialog that reports the user's choice to a PermissionCallback, recording the
 * permission as confirmed before reporting success.
 */
package com.evlerio.common.permission;

import android.content.Context;

import com.evlerio.reader.ui.general.ConfirmDialog;
import com.evlerio.resources.R;

public class PermissionDialog extends ConfirmDialog {
    private final PermissionCallback callback;
    private final PermissionSpec permission;

    public PermissionDialog(Context context, PermissionSpec permissionSpec, PermissionCallback permissionCallback) {
        super(context);
        this.callback = permissionCallback;
        this.permission = permissionSpec;
        setTitle(R.string.welcome__web_access_view__title);
        setPrompt(permissionSpec.getPromptText());
        setNoLabel(R.string.welcome__web_access_view__cancel);
        setOkLabel(R.string.welcome__web_access_view__ok);
        // Back and outside touches are turned off, leaving the two buttons as the way to close the
        // dialog.
        setCancelOnBack(false);
        setCancelOnTouchOutside(false);
    }

    public void showDialog() {
        show();
    }

    @Override
    protected void onOk() {
        // Marked first, so a callback that rechecks the spec, as CameraPermission.canProceed does,
        // already sees the confirmation.
        this.permission.markConfirmed();
        this.callback.onSuccess();
    }

    @Override
    protected void onNo() {
        this.callback.onFail();
    }
}
