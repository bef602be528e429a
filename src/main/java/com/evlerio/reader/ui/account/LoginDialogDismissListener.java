package com.evlerio.reader.ui.account;

import android.content.DialogInterface;

/**
 * Closes the activity when the dialog goes away; a request still unanswered is then canceled.
 */
class LoginDialogDismissListener implements DialogInterface.OnDismissListener {
    private final MiCloudAccountActionActivity activity;

    LoginDialogDismissListener(MiCloudAccountActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also runs after a successful sign-in, because OK dismisses the dialog once the
        // callback has run.
        activity.finish();
    }
}
