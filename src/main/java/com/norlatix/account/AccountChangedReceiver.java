/*
 * Clears every WebView cookie when a broadcast reports a login-account change under either of two
 * actions, carries an account, and has an update type other than 2.
 */
package com.norlatix.account;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

public class AccountChangedReceiver extends BroadcastReceiver {
    private static final String XM_ACCOUNT_CHANGED_ACTION = "com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED";
    private static final String ANDROID_ACCOUNT_CHANGED_ACTION = "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED";
    private static final String EXTRA_NAME_ACCOUNT = "extra_account";
    private static final String EXTRA_NAME_UPDATE_TYPE = "extra_update_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; both actions lead to the same cookie removal.
        if (XM_ACCOUNT_CHANGED_ACTION.equals(action)
                || ANDROID_ACCOUNT_CHANGED_ACTION.equals(action)) {
            removeCookies(intent);
        }
    }

    private void removeCookies(Intent intent) {
        Account account = intent.getParcelableExtra(EXTRA_NAME_ACCOUNT);
        int updateType = intent.getIntExtra(EXTRA_NAME_UPDATE_TYPE, -1);

        // A missing update type defaults to -1 and so still clears cookies; a missing account
        // never does.
        if (account != null && updateType != 2) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }
}
