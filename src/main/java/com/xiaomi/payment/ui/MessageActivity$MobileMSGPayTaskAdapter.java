package com.xiaomi.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dallanex.huafubao.Huafubao;
import com.dallanex.huafubao.HuafubaoListener;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.MessagePayTask;
import com.xiaomi.payment.task.MobileMSGPayTask;

import java.util.HashMap;
import java.util.Map;

/**
 * China Mobile channel that passes the order to the Huafubao SDK instead of opening a screen of
 * its own.
 */
class MessageActivity$MobileMSGPayTaskAdapter extends
        MessageActivity$MessagePayTaskAdapter {
    public MessageActivity$MobileMSGPayTaskAdapter(MessageActivity activity,
            Context context, Session session,
            TaskManager tm) {
        super(activity, context, tm,
                new MobileMSGPayTask(context, session));
    }

    private HuafubaoListener mHuafubaoListener = new HuafubaoListener() {
        // Returning false from the SDK error callback; results arrive later through handleResult.
        public boolean onError(int code, String message) {
            return false;
        }
    };

    // Routes the generic result to the typed handler below.
    protected void handleSuccess(BasePaymentTask.Result result) {
        handleSuccess((MobileMSGPayTask.Result) result);
    }

    protected void handleSuccess(MessagePayTask.Result result) {
        handleSuccess((MobileMSGPayTask.Result) result);
    }

    protected void handleSuccess(MobileMSGPayTask.Result result) {
        super.handleSuccess(result);

        // Stored so handleResult can finish the payment when the SDK reports back.
        mChargeOrderId = result.mChargeOrderId;
        Huafubao huafubao = new Huafubao(messageActivity,
                mHuafubaoListener);
        Map map = new HashMap();
        map.put("merId", result.mMerchantId);
        map.put("goodsId", result.mGoodsId);
        map.put("orderId", result.mOrderId);
        map.put("merDate", result.mMerDate);
        map.put("amount", result.mAmount);
        map.put("merPriv", result.mMerPriv);
        map.put("expand", result.mExpand);
        map.put("goodsInf", result.mGoodsInfo);
        huafubao.setRequest(map, true);

        long mibi = messageActivity.RMBToMibi(mDenomination);
        // A denomination worth less than one whole mibi rounds to 0, and then no notification is
        // shown.
        if (mibi != 0L)
            messageActivity.showNotification(mibi);
    }

    protected void handleResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 5554 belong to this flow.
        if (requestCode != 5554)
            return;

        if ((data != null) && (data.getBooleanExtra("succ", false))) {
            if (!TextUtils.isEmpty(mChargeOrderId))
                messageActivity.onPayFinished(mChargeOrderId,
                        messageActivity.getSelectedDenomination());
        } else {
            // A missing intent or one without a true "succ" counts as failure; in direct-consume
            // mode the purchase is then abandoned.
            messageActivity.showError(R.string.mibi_msg_error, 11);
            if (messageActivity.mDirectConsume) {
                messageActivity.setResult(BaseRechargeActivity.RESULT_ABANDON);
                messageActivity.finish();
            }
        }
    }
}
