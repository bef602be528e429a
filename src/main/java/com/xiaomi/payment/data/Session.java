package com.xiaomi.payment.data;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * One recharge session of a signed-in user: the account, the session uuid, the user's own
 * preferences and the tracking of the session's events.
 */
public class Session {
    private static final String TAG = "PaymentSession";

    private final Context mContext;
    private final Account mAccount;
    private final String mUuid;

    public Session(Context context, Account account, String uuid) {
        // Holds the application context so a session keeps no screen alive.
        mContext = context.getApplicationContext();
        mAccount = account;
        mUuid = uuid;
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getUserId() {
        return mAccount.name;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Preferences kept apart for each user, e.g. the bank card used last.
     */
    public SharedPreferences getUserStorage() {
        // The file name carries the account name, so each account has its own file: account "123"
        // uses "payment_123".
        return mContext.getSharedPreferences("payment_" + getUserId(), Context.MODE_PRIVATE);
    }

    public void trackEvent(Map<String, ?> event) {
        // Events only go to the debug log, prefixed with the session uuid.
        Log.d(TAG, mUuid + " " + event);
    }
}
