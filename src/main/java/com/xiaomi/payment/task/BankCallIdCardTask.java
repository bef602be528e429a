/*
 * Posts to "recharge/bankcard" through BasePaymentTask and keeps only the charge order id from a
 * successful reply.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a recharge order charged to a saved bank card.
 */
public class BankCallIdCardTask extends BasePaymentTask<BankCallIdCardTask.Result> {

    /**
     * Filled only when the server code is 200.
     */
    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId;
    }

    public BankCallIdCardTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected String getPath() {
        return "recharge/bankcard";
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        // A reply without "chargeOrderId" throws JSONException, which the base task reports as a
        // server error.
        result.mChargeOrderId = json.getString("chargeOrderId");
    }
}
