/*
 * Sends a voucher recharge request for VoucherActivity on top of BasePaymentTaskAdapter.
 * start(String) copies the code, market type, market verify value and trade id from the activity,
 * then calls the base start(). Around the connection, the adapter disables the recharge button and
 * shows a progress dialog, then restores both. On success it tracks an order event and reports the
 * charge order id and denomination back to the activity.
 */
package com.xiaomi.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.VoucherTask;

import java.util.Map;

class VoucherTaskAdapter extends BasePaymentTaskAdapter<VoucherTask.Result> {
    final VoucherActivity mActivity;
    private String mMarketType;
    private String mMarketVerify;
    private String mTradeId;
    private String mVoucherCode;
    private ProgressDialog mDialog;

    public VoucherTaskAdapter(VoucherActivity activity, Context context, Session session, TaskManager taskManager) {
        super(context, taskManager, new VoucherTask(context, session));
        this.mActivity = activity;
    }

    public void start(String voucherCode) {
        // The values are copied into fields here, so onPrepareParameters reads a fixed snapshot
        // and does not go back to the activity.
        mVoucherCode = voucherCode;
        mMarketType = mActivity.getMarketType();
        mMarketVerify = mActivity.getMarketVerify();
        mTradeId = mActivity.getTradeID();
        start();
    }

    @Override
    protected SortedParameter onPrepareParameters() {
        SortedParameter parameter = new SortedParameter();
        parameter.add("voucherCode", mVoucherCode);
        parameter.add("tradeId", mTradeId);
        parameter.add("marketType", mMarketType);
        // verify is added only when non-empty; voucherCode, tradeId and marketType are added
        // unconditionally.
        if (!TextUtils.isEmpty(mMarketVerify)) {
            parameter.add("verify", mMarketVerify);
        }
        return parameter;
    }

    @Override
    protected void onPreConnection() {
        Map<String, Object> event = Maps.newHashMap();
        event.put("type", "preorder");
        event.put("parent", VoucherTaskAdapter.this.mActivity.getParentName());
        mActivity.mSession.trackEvent(event);

        this.mActivity.mRechargeButton.setEnabled(false);
        this.mDialog = new ProgressDialog(mActivity);
        this.mDialog.setMessage(mActivity.getString(R.string.mibi_progress_voucher_creating));
        // Not cancelable, so the user cannot dismiss it while the request runs; onPostConnection
        // dismisses it and re-enables the button.
        this.mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected boolean onPostConnection() {
        this.mActivity.mRechargeButton.setEnabled(true);
        this.mDialog.dismiss();
        return true;
    }

    protected void handleError(String message, int code, VoucherTask.Result result) {
        this.mActivity.showError(message, code);
    }

    protected boolean handleServerErrorCode(String message, int code, VoucherTask.Result result) {
        // Only server code 1994 is handled here, and it is reported to the activity as error code
        // 4; for any other code, false tells the caller it was not handled.
        if (code == 1994) {
            handleError(message, 4, result);
            return true;
        } else {
            return false;
        }
    }

    protected void handleSuccess(VoucherTask.Result result) {
        // A result without a charge order id is ignored: no event is tracked and onPayFinished is
        // not called.
        if (!TextUtils.isEmpty(result.mChargeOrderId)) {
            Map<String, Object> event = Maps.newHashMap();
            event.put("type", "order");
            event.put("parent", VoucherTaskAdapter.this.mActivity.getParentName());
            mActivity.mSession.trackEvent(event);
            this.mActivity.onPayFinished(result.mChargeOrderId, result.mDenomination);
        }
    }
}
