package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.data.Session;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a recharge order paid through a pay tool: the reply holds the order for the tool's app
 * or the URL of its web page.
 */
public class PaytoolTask extends BasePaymentTask<PaytoolTask.Result> {

    public enum Paytool {
        ALIPAY, TENPAY
    }

    public static class Result extends BasePaymentTask.Result {
        public String mChargeOrderId;
        public String mOrderInfo;
        public String mUrl;
    }

    private final Paytool mPaytool;

    public PaytoolTask(Context context, Session session, Paytool paytool) {
        super(context, session);
        mPaytool = paytool;
    }

    @Override
    protected String getPath() {
        // The lower-case enum name forms the path: ALIPAY gives "recharge/alipay". Locale.US keeps
        // it the same on devices where "I" lower-cases differently, such as Turkish.
        return "recharge/" + mPaytool.name().toLowerCase(Locale.US);
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        result.mChargeOrderId = json.getString("chargeOrderId");
        // orderInfo and url are optional and default to "", so callers test for empty, not null.
        result.mOrderInfo = json.optString("orderInfo");
        result.mUrl = json.optString("url");
    }
}
