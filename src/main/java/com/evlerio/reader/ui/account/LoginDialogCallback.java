package com.evlerio.reader.ui.account;

import com.evlerio.reader.domain.account.AccountLoginResult;

/**
 * Answers the request with the signed-in account and closes the activity.
 */
class LoginDialogCallback implements LoginDialog.Callback {
    private final MiCloudAccountActionActivity activity;

    LoginDialogCallback(MiCloudAccountActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSucceeded(AccountLoginResult result) {
        // The result is sent before finish. By the time onDestroy runs, the response is cleared
        // and its cancel does nothing.
        activity.setAuthResultFromAccount(result);
        activity.finish();
    }
}
