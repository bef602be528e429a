package com.xiaomi.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.APITelecomMSGPayTask;
import com.xiaomi.payment.task.MessagePayTask;

/**
 * Telecom channel whose order result carries message content and a sender number, handed to
 * TelecomMSGPayActivity to send.
 */
class MessageActivity$APITelecomMSGPayTaskAdapter extends
        MessageActivity$MessagePayTaskAdapter {
    public MessageActivity$APITelecomMSGPayTaskAdapter(MessageActivity activity,
            Context context, Session session,
            TaskManager tm) {
        super(activity, context, tm,
                new APITelecomMSGPayTask(context, session));
    }

    // Routes the generic result to the typed handler below.
    protected void handleSuccess(BasePaymentTask.Result result) {
        handleSuccess((APITelecomMSGPayTask.Result) result);
    }

    /**
     * The result from this adapter's task is expected to be an APITelecomMSGPayTask.Result; any
     * other type throws ClassCastException.
     */
    protected void handleSuccess(MessagePayTask.Result result) {
        handleSuccess((APITelecomMSGPayTask.Result) result);
    }

    protected void handleSuccess(APITelecomMSGPayTask.Result result) {
        // Runs the shared order tracking before the next screen opens.
        super.handleSuccess(result);

        long mibi = messageActivity.RMBToMibi(mDenomination);
        Intent intent = new Intent(messageActivity, TelecomMSGPayActivity.class);
        Bundle args = new Bundle();
        args.putCharSequence("chargeOrderId", result.mChargeOrderId);
        args.putCharSequence("message_content", result.mMessageContent);
        args.putCharSequence("sender_number", result.mSenderNumber);
        args.putLong("payment_denomination", mDenomination);
        args.putLong("payment_mibi", mibi);
        // Tags the next screen with this channel so it can tell it apart from the plain telecom
        // flow, which uses different extra keys.
        args.putString("payment_msgpay_channel", "APITELCOMMSGPAY");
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
