package com.xiaomi.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.model.BankCard;
import com.xiaomi.payment.task.BankCallIdCardTask;

import java.util.Map;

/**
 * Places a charge order against a saved bank card and opens the progress screen on success.
 */
public class BankCallActivity$BankCallIdCardTaskAdapter extends BasePaymentTaskAdapter {

    private long mDenomination;
    private BankCard mBankCard;
    private ProgressDialog mDialog;
    private String mMarketType;
    private String mMarketVerify;
    private String mTradeId;
    final BankCallActivity activity;

    public BankCallActivity$BankCallIdCardTaskAdapter(
            BankCallActivity activity, Context context, Session session,
            TaskManager taskManager) {
        super(context, taskManager, new BankCallIdCardTask(context, session));
        this.activity = activity;
    }

    @Override
    protected void handleError(String error, int errorCode, BaseErrorHandleTask.Result result) {
        handleError(error, errorCode, (BankCallIdCardTask.Result) result);
    }

    @Override
    protected boolean handleServerErrorCode(String error, int errorCode, BasePaymentTask.Result result) {
        return handleServerErrorCode(error, errorCode, (BankCallIdCardTask.Result) result);
    }

    @Override
    protected void handleSuccess(BasePaymentTask.Result result) {
        handleSuccess((BankCallIdCardTask.Result) result);
    }

    /**
     * Market fields are read from the activity now so the request uses the values current at click
     * time.
     */
    public void start(long denomination, BankCard bankCard) {
        mDenomination = denomination;
        mBankCard = bankCard;
        mMarketType = activity.getMarketType();
        mMarketVerify = activity.getMarketVerify();
        mTradeId = activity.getTradeID();
        start();
    }

    @Override
    protected SortedParameter onPrepareParameters() {
        SortedParameter paras = new SortedParameter();
        paras.add("chargeFee", mDenomination);
        // mBankCard must be set through start(long, BankCard) before this runs.
        paras.add("userBankId", mBankCard.mBankCardId);
        paras.add("marketType", mMarketType);
        paras.add("tradeId", mTradeId);
        // verify is sent only when present.
        if (!TextUtils.isEmpty(mMarketVerify)) {
            paras.add("verify", mMarketVerify);
        }
        return paras;
    }

    @Override
    protected void onPreConnection() {
        Map<String, String> event = Maps.newHashMap();
        event.put("type", "preorder");
        event.put("parent", activity.getParentName());
        event.put("scenario", activity.getRechargeScenario());
        activity.mSession.trackEvent(event);

        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getString(R.string.mibi_progress_bankcall_card_creating));
        // Not cancelable, so the user cannot leave while the order is being created.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected boolean onPostConnection() {
        mDialog.dismiss();
        return true;
    }

    protected void handleError(String error, int errorCode, BankCallIdCardTask.Result result) {
        activity.showError(error, errorCode);
    }

    protected boolean handleServerErrorCode(String error, int errorCode,
            BankCallIdCardTask.Result result) {
        boolean isHandled = false;
        switch (errorCode) {
            // Server code 1997 is shown as local error code 4 and counts as handled.
            case 1997:
                isHandled = true;
                handleError(error, 4, result);
                break;
            default:
                break;
        }
        return isHandled;
    }

    protected void handleSuccess(BankCallIdCardTask.Result result) {
        Map<String, String> event = Maps.newHashMap();
        event.put("type", "order");
        event.put("parent", activity.getParentName());
        event.put("scenario", activity.getRechargeScenario());
        activity.mSession.trackEvent(event);

        // 点击充值后提交后直接执行交易
        Intent intent = new Intent(activity, ProgressResultActivity.class);
        // Status 4 opens the progress screen in its bank card order state for this charge order.
        intent.putExtra("payment_status", 4);
        intent.putExtra("payment_denomination", mDenomination);
        intent.putExtra("payment_mibi", activity.RMBToMibi(mDenomination));
        intent.putExtra("payment_card", mBankCard);
        intent.putExtra("payment_recharge_id", result.mChargeOrderId);
        activity.startRechargeActivity(intent);
        activity.showNotification(mDenomination);
    }
}
