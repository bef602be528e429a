package com.evlerio.reader.ui.account;

import android.content.DialogInterface;

/**
 * Closes the activity when the dialog goes away; a request still unanswered is then canceled.
 */
class RegisterDialogDismissListener implements DialogInterface.OnDismissListener {
    private final MiCloudAccountActionActivity activity;

    RegisterDialogDismissListener(MiCloudAccountActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
