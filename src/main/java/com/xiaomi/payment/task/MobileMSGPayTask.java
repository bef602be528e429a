/*
 * Posts to "recharge/msg/mobile" and, on success, copies the order fields from the reply into its
 * result after the base class has read the order id.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * China Mobile SMS order: the reply holds the fields the Huafubao SDK request needs.
 */
public class MobileMSGPayTask extends MessagePayTask<MobileMSGPayTask.Result> {

    public static class Result extends MessagePayTask.Result {
        public String mMerchantId;
        public String mGoodsId;
        public String mOrderId;
        public String mMerDate;
        /**
         * Kept as the reply's string; it is not converted to fen.
         */
        public String mAmount;
        public String mMerPriv;
        public String mExpand;
        public String mGoodsInfo;
    }

    public MobileMSGPayTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected String getPath() {
        return "recharge/msg/mobile";
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        super.parseResult(json, result);
        // These getString fields are required: a missing one throws JSONException and the whole
        // reply counts as a server error, though fields read before it stay set.
        result.mMerchantId = json.getString("merId");
        result.mGoodsId = json.getString("goodsId");
        result.mOrderId = json.getString("orderId");
        result.mMerDate = json.getString("merDate");
        result.mAmount = json.getString("amount");
        // The last three fields are optional; optString gives an empty string when a key is
        // absent.
        result.mMerPriv = json.optString("merPriv");
        result.mExpand = json.optString("expand");
        result.mGoodsInfo = json.optString("goodsInf");
    }
}
