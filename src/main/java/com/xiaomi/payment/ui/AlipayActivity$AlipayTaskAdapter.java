package com.xiaomi.payment.ui;

import android.content.Context;

import com.xiaomi.payment.alipay.MobileSecurePayer;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.PaytoolTask;

/**
 * Starts the Alipay secure payer for an order and reports through the callback handler.
 */
public class AlipayActivity$AlipayTaskAdapter extends PaytoolActivity$PaytoolTaskAdapter {
    final AlipayActivity activity;

    public AlipayActivity$AlipayTaskAdapter(AlipayActivity activity,
            Context context, Session session, TaskManager taskManager) {
        super(activity, context, session, taskManager, PaytoolTask.Paytool.ALIPAY);
        this.activity = activity;
    }

    @Override
    protected boolean startPaytoolMSP(String orderString, String chargeOrderId, long denomination) {
        // Stays false if pay() throws, so the caller sees a failed start instead of an exception.
        boolean isOK = false;
        try {
            MobileSecurePayer alipay = new MobileSecurePayer();
            // The callback carries chargeOrderId and denomination so the result can be credited to
            // the right order.
            isOK = alipay.pay(orderString,
                    new AlipayActivity$AlipayTaskAdapter$AlipayCallback(this, chargeOrderId, denomination), 1,
                    activity);
        } catch (Exception e) {
            // a failed start is reported through the false return value
        }
        return isOK;
    }

}
