/*
 * Posts a voucher charge to recharge/voucher and reads the charge order id and denomination from
 * the reply.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charges a voucher code; the reply gives the order and the voucher's value.
 */
public class VoucherTask extends BasePaymentTask<VoucherTask.Result> {

    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId;
        public long mDenomination;
    }

    public VoucherTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected String getPath() {
        return "recharge/voucher";
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        // Both keys are optional: a missing order id becomes an empty string and a missing
        // denomination becomes 0, so a caller cannot tell absence from a zero value.
        result.mChargeOrderId = json.optString("chargeOrderId");
        result.mDenomination = json.optLong("denomination");
    }
}
