/*
 * Reads the common recharge extras into fields, then runs the hooks handleCreate followed by
 * exactly one of handleQuickMode or handleNormalMode, chosen by payment_quick. It lazily owns a
 * TaskManager whose tasks are cancelled when the screen is destroyed, and it shows error dialogs
 * and a recharge notification. When a payment finishes, it opens ProgressResultActivity through
 * the shared chain of screens.
 */
package com.xiaomi.payment.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.PaymentUtils;

/**
 * Base of each recharge method's screen: reads the common extras, builds the screen, and then
 * sets it up for quick mode (an amount preselected from the price) or normal mode.
 */
public abstract class BaseRechargeMethodActivity extends BaseRechargeActivity {
    private static final String NOTIFICATION_CHANNEL = "payment_recharge";
    private static final int NOTIFICATION_ID = 7001;

    protected boolean mQuick;
    /** Price of the item being bought, in Mibi. */
    protected long mPrice;
    protected boolean mDirectConsume;
    private String mMarketType;
    private String mMarketVerify;
    private String mTradeId;
    private String mRechargeName;
    private String mRechargeScenario;
    private TaskManager mTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate finishes the screen when the account extra is missing; returning here
        // keeps the hooks from running without a session.
        if (isFinishing()) {
            return;
        }
        // A subclass can override handleIntent to reject its extras; false ends the screen before
        // any hook runs.
        if (!handleIntent()) {
            finish();
            return;
        }
        // handleCreate always runs before whichever mode hook follows.
        handleCreate(savedInstanceState);
        if (mQuick) {
            handleQuickMode();
        } else {
            handleNormalMode();
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is null when getTaskManager was never called, in which case there is nothing
        // to cancel.
        if (mTaskManager != null) {
            mTaskManager.cancelAll();
        }
        super.onDestroy();
    }

    protected boolean handleIntent() {
        Intent intent = getIntent();
        mQuick = intent.getBooleanExtra("payment_quick", false);
        mPrice = intent.getLongExtra("payment_price", 0);
        mDirectConsume = intent.getBooleanExtra("payment_direct_consume", false);
        mMarketType = intent.getStringExtra("payment_market_type");
        mMarketVerify = intent.getStringExtra("payment_market_verify");
        mTradeId = intent.getStringExtra("payment_trade_id");
        mRechargeName = intent.getStringExtra("payment_recharge_name");
        // This base version accepts every intent; missing extras keep their defaults of false, 0
        // or null.
        return true;
    }

    protected void handleCreate(Bundle savedInstanceState) {
    }

    protected void handleQuickMode() {
    }

    protected void handleNormalMode() {
    }

    /** One Mibi is one yuan. */
    protected long mibiToRMB(long amount) {
        return amount;
    }

    /**
     * The inverse of mibiToRMB and likewise the identity; onPayFinished uses it to fill
     * payment_mibi.
     */
    protected long RMBToMibi(long amount) {
        return amount;
    }

    protected TaskManager getTaskManager() {
        // Created on first use, so a screen that starts no task never allocates one.
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    /**
     * Fills the screen's help link; the screens' layouts have none.
     */
    protected void setContentLinkInfo() {
    }

    protected String getMarketType() {
        return mMarketType;
    }

    protected String getMarketVerify() {
        return mMarketVerify;
    }

    protected String getTradeID() {
        return mTradeId;
    }

    protected void setRechargeScenario(String scenario) {
        mRechargeScenario = scenario;
    }

    protected String getRechargeScenario() {
        return mRechargeScenario;
    }

    protected String getRechargeName() {
        return mRechargeName;
    }

    protected abstract String getName();

    protected abstract String getParentName();

    /**
     * Error codes: 4 the server refused and said why, 6 server error, 11 the pay tool or SMS
     * payment failed.
     */
    protected void showError(String message, int errorCode) {
        // errorCode only fills the title; the OK button just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mibi_error_title, errorCode))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void showError(int messageRes, int errorCode) {
        showError(getString(messageRes), errorCode);
    }

    protected void showNotification(long amount) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8.0 a notification needs a channel. Creating one with an existing id does
        // not duplicate it, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.mibi_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.mibi_notification_recharging, PaymentUtils.getSimplePrice(amount)));
        // A fixed id means each call replaces the previous recharge notification rather than
        // adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    protected void onPayFinished(String rechargeId, long amount) {
        // Opened through startRechargeActivity so the common extras and session travel along. The
        // amount is passed both as the denomination and converted to Mibi, and the two are equal
        // because the conversion is the identity.
        Intent intent = new Intent(this, ProgressResultActivity.class);
        intent.putExtra("payment_status", 1);
        intent.putExtra("payment_denomination", amount);
        intent.putExtra("payment_mibi", RMBToMibi(amount));
        intent.putExtra("payment_recharge_id", rechargeId);
        startRechargeActivity(intent);
    }
}
