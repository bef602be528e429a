package com.xiaomi.xmsf.account.data;

import android.accounts.AccountAuthenticatorResponse;

/**
 * Stand-in for the phone maker's account SDK holder (com.xiaomi.xmsf.account.data.SetupData): keeps
 * the pending account authenticator response.
 */
public class SetupData {
    private static AccountAuthenticatorResponse accountAuthenticatorResponse;

    public static synchronized AccountAuthenticatorResponse getAccountAuthenticatorResponse() {
        return accountAuthenticatorResponse;
    }

    public static synchronized void setAccountAuthenticatorResponse(AccountAuthenticatorResponse response) {
        accountAuthenticatorResponse = response;
    }
}
