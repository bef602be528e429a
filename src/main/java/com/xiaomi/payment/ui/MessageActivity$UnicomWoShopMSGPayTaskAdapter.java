package com.xiaomi.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.MessagePayTask;
import com.xiaomi.payment.task.UnicomMSGPayTask;

/**
 * Unicom channel that also sends the device IMEI and MAC with the order and passes the whole
 * result to UnicomMSGPayActivity.
 */
class MessageActivity$UnicomWoShopMSGPayTaskAdapter extends
        MessageActivity$MessagePayTaskAdapter {
    private String mIMEI;
    private String mMAC;

    public MessageActivity$UnicomWoShopMSGPayTaskAdapter(MessageActivity activity,
            Context context, Session session,
            TaskManager tm) {
        super(activity, context, tm,
                new UnicomMSGPayTask(context, session));
    }

    // Routes the generic result to the typed handler below.
    protected void handleSuccess(BasePaymentTask.Result result) {
        handleSuccess((UnicomMSGPayTask.Result) result);
    }

    protected void handleSuccess(MessagePayTask.Result result) {
        handleSuccess((UnicomMSGPayTask.Result) result);
    }

    protected void start(String payId, long denomination, String mobileType) {
        // Read before super.start, which begins the request and so calls onPrepareParameters that
        // needs these values.
        mIMEI = Client.IMEI;
        mMAC = Client.MAC;
        super.start(payId, denomination, mobileType);
    }

    protected SortedParameter onPrepareParameters() {
        // Adds the device fields to the shared order parameters.
        SortedParameter p = super.onPrepareParameters();
        p.add("imei", mIMEI);
        p.add("mac", mMAC);
        return p;
    }

    protected void handleSuccess(UnicomMSGPayTask.Result result) {
        super.handleSuccess(result);

        long mibi = messageActivity.RMBToMibi(mDenomination);
        Intent intent = new Intent(messageActivity,
                UnicomMSGPayActivity.class);
        Bundle args = new Bundle();
        args.putCharSequence("chargeOrderId", result.mChargeOrderId);
        args.putLong("payment_denomination", mDenomination);
        args.putLong("payment_mibi", mibi);

        // The result itself is passed as a Parcelable, so UnicomMSGPayActivity reads the message
        // details from it rather than from separate extras.
        args.putParcelable("unicom_msg_pay_content", result);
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
