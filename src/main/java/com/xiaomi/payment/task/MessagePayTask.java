package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a recharge order paid by carrier SMS; each carrier channel adds its own fields.
 */
public abstract class MessagePayTask<R extends MessagePayTask.Result> extends BasePaymentTask<R> {

    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId;
    }

    protected MessagePayTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected void parseResult(JSONObject json, R result) throws JSONException {
        // Every SMS channel calls this through super first, so each result has chargeOrderId; a
        // missing key throws JSONException.
        result.mChargeOrderId = json.getString("chargeOrderId");
    }
}
