package com.xiaomi.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.MessagePayTask;
import com.xiaomi.payment.task.TelecomMSGPayTask;

/**
 * Telecom channel whose order result carries the SMS text and number that TelecomMSGPayActivity
 * sends.
 */
class MessageActivity$TelecomMSGPayTaskAdapter extends
        MessageActivity$MessagePayTaskAdapter {
    public MessageActivity$TelecomMSGPayTaskAdapter(MessageActivity activity,
            Context context, Session session,
            TaskManager tm) {
        super(activity, context, tm,
                new TelecomMSGPayTask(context, session));
    }

    // Routes the generic result to the typed handler below.
    protected void handleSuccess(BasePaymentTask.Result result) {
        handleSuccess((TelecomMSGPayTask.Result) result);
    }

    /**
     * The result from this adapter's task is expected to be a TelecomMSGPayTask.Result; any other
     * type throws ClassCastException.
     */
    protected void handleSuccess(MessagePayTask.Result result) {
        handleSuccess((TelecomMSGPayTask.Result) result);
    }

    protected void handleSuccess(TelecomMSGPayTask.Result result) {
        // Runs the shared order tracking before the next screen opens.
        super.handleSuccess(result);

        long mibi = messageActivity.RMBToMibi(mDenomination);
        Intent intent = new Intent(messageActivity,
                TelecomMSGPayActivity.class);
        Bundle args = new Bundle();
        args.putCharSequence("chargeOrderId", result.mChargeOrderId);
        args.putCharSequence("sms_message", result.mSMSMessage);
        args.putCharSequence("sms_number", result.mSMSNumber);
        args.putLong("payment_denomination", mDenomination);
        args.putLong("payment_mibi", mibi);
        args.putString("payment_msgpay_channel", "TELCOMMSGPAY");
        intent.putExtras(args);
        messageActivity.startRechargeActivity(intent);
    }

    protected void handleResult(int requestCode, int resultCode, Intent data) {
        // Only a cancel from the next screen in direct-consume mode abandons the whole purchase;
        // other results leave this screen open.
        if ((requestCode == BaseRechargeActivity.REQUEST_BACK_TYPE)
                && (resultCode == BaseRechargeActivity.RESULT_CANCELED)
                && (messageActivity.mDirectConsume)) {
            messageActivity.setResult(BaseRechargeActivity.RESULT_ABANDON);
            messageActivity.finish();
        }
    }
}
