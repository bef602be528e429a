package com.xiaomi.payment.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.data.Session;

import java.util.Arrays;
import java.util.UUID;

/**
 * Base of the recharge screens: the session of the signed-in user (the extra "payment_account",
 * required) and the chain of screens a recharge passes through.
 */
public abstract class BaseRechargeActivity extends Activity {
    /** Request code of the next screen of a recharge. */
    public static final int REQUEST_BACK_TYPE = 1001;
    /** The purchase is abandoned. */
    public static final int RESULT_ABANDON = RESULT_FIRST_USER + 1;
    /** Paid elsewhere; the outcome is not known. */
    public static final int RESULT_UNCERTAIN = RESULT_FIRST_USER + 2;

    /** The extras that every screen of a recharge hands on to the next. */
    private static final String[] COMMON_EXTRAS = { "payment_account", "payment_session", "payment_quick",
            "payment_price", "payment_direct_consume", "payment_market_type", "payment_market_verify",
            "payment_trade_id", "payment_recharge_name" };

    protected Session mSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = getIntent().getParcelableExtra("payment_account");
        // Without an account the screen finishes at once. Subclasses must check isFinishing()
        // before using mSession.
        if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String uuid = getIntent().getStringExtra("payment_session");
        if (uuid == null) {
            // A fresh session id is created when the caller gives none, and startRechargeActivity
            // hands it on.
            uuid = UUID.randomUUID().toString();
        }
        mSession = new Session(this, account, uuid);
    }

    public Session getSession() {
        return mSession;
    }

    protected void startRechargeActivity(Intent intent) {
        // Extras are non-null here, since onCreate found the account among them.
        Bundle common = new Bundle(getIntent().getExtras());
        // Removing keys from keySet() removes those entries from the bundle, so only the common
        // extras remain.
        common.keySet().retainAll(Arrays.asList(COMMON_EXTRAS));
        // This overwrites any passed id, so a generated id also reaches the next screen.
        common.putString("payment_session", mSession.getUuid());
        intent.putExtras(common);
        startActivityForResult(intent, REQUEST_BACK_TYPE);
    }

    /**
     * A next screen that has submitted a payment answers RESULT_OK with "payment_denomination";
     * other final answers end this screen with the same result. RESULT_CANCELED is left to the
     * screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BACK_TYPE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.hasExtra("payment_denomination")) {
            onPayFinished(data.getStringExtra("payment_recharge_id"), data.getLongExtra("payment_denomination", 0));
        } else if (resultCode == RESULT_OK || resultCode == RESULT_ABANDON || resultCode == RESULT_UNCERTAIN) {
            // The result is passed back up the chain, so every screen of the recharge closes.
            setResult(resultCode, data);
            finish();
        }
    }

    protected abstract void onPayFinished(String rechargeId, long amount);
}
