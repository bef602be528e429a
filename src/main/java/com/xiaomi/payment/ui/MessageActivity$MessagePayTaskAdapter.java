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
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.MessagePayTask;

import java.util.Map;

/**
 * Common order flow for message payments: collects the order parameters, shows a blocking progress
 * dialog while the request runs, and tracks preorder and order events.
 */
abstract class MessageActivity$MessagePayTaskAdapter extends BasePaymentTaskAdapter
{
    protected long mDenomination;
    protected String mPayId;
    protected String mChargeOrderId = "";

    protected String mTradeID;
    protected String mMobileType;
    protected String mMarketType;
    protected String mMarketVerify;

    final MessageActivity messageActivity;

    public MessageActivity$MessagePayTaskAdapter(MessageActivity activity, Context context, TaskManager tm, MessagePayTask task)
    {
        super(context, tm, task);
        messageActivity = activity;
    }

    // Routes the generic error result to the typed handler below.
    protected void handleError(String message, int details, BaseErrorHandleTask.Result result)
    {
        handleError(message, details, (MessagePayTask.Result) result);
    }

    // Routes the generic result to the typed handler below.
    protected void handleSuccess(BasePaymentTask.Result result)
    {
        handleSuccess((MessagePayTask.Result) result);
    }

    /**
     * Copies the selection and market data from the activity before starting, so the request uses
     * the values current at click time.
     */
    protected void start(String payId, long denomination, String mobileType)
    {
        this.mDenomination = denomination;
        this.mPayId = payId;
        this.mMobileType = mobileType;
        this.mMarketType = messageActivity.getMarketType();
        this.mMarketVerify = messageActivity.getMarketVerify();
        mTradeID = messageActivity.getTradeID();
        start();
    }

    protected SortedParameter onPrepareParameters() 
    {
        SortedParameter p = new SortedParameter();
        p.add("chargeFee", this.mDenomination);
        p.add("mobileType", this.mMobileType);
        p.add("payId", this.mPayId);
        p.add("marketType", mMarketType);
        p.add("tradeId", mTradeID);
        // The verify field is sent only when present.
        if (!TextUtils.isEmpty(mMarketVerify)) {
            p.add("verify", mMarketVerify);
        }
        return p;
    }

    protected void onPreConnection() 
    {
        Map p = Maps.newHashMap();
        p.put("type", "preorder");
        p.put("parent", messageActivity.getParentName());
        p.put("scenario", messageActivity.getRechargeScenario());
        messageActivity.mSession.trackEvent(p);

        // The button is disabled and the dialog not cancelable until onPostConnection, so only one
        // order request runs at a time.
        messageActivity.mRechargeButton.setEnabled(false);
        messageActivity.mDialog = new ProgressDialog(messageActivity);
        messageActivity.mDialog.setMessage(messageActivity.getString(R.string.mibi_progress_msg_creating));
        messageActivity.mDialog.setCancelable(false);
        messageActivity.mDialog.show();
    }

    protected boolean onPostConnection() 
    {
        messageActivity.mRechargeButton.setEnabled(true);
        messageActivity.mDialog.dismiss();
        return true;
    }

    protected void handleError(String message, int details, MessagePayTask.Result result) 
    {
        messageActivity.showError(message, details);
    }

    protected void handleSuccess(MessagePayTask.Result result) 
    {
        Map p = Maps.newHashMap();
        p.put("type", "order");
        p.put("parent", messageActivity.getParentName());
        p.put("scenario", messageActivity.getRechargeScenario());
        messageActivity.mSession.trackEvent(p);
    }

    /**
     * Each channel handles the result of the screen it launched from handleSuccess.
     */
    protected abstract void handleResult(int requestCode, int resultCode, Intent data);
}
