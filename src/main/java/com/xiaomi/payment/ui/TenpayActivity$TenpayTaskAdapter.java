package com.xiaomi.payment.ui;

import android.content.Context;

import com.tenpay.android.service.TenpayServiceHelper;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.PaytoolTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts Tenpay's installed service with the token and merchant id from the order info.
 */
public class TenpayActivity$TenpayTaskAdapter extends PaytoolActivity$PaytoolTaskAdapter {

    public TenpayActivity$TenpayTaskAdapter(TenpayActivity activity, Context context,
            Session session, TaskManager manager) {
        super(activity, context, session, manager, PaytoolTask.Paytool.TENPAY);
    }

    @Override
    protected boolean startPaytoolMSP(String orderInfo, String chargeOrderId,
            long denomination) {
        String tokenId = null;
        String bargainorId = null;

        try {
            JSONObject infoJson = new JSONObject(orderInfo);
            tokenId = infoJson.getString("token_id");
            bargainorId = infoJson.getString("bargainor_id");
        } catch (JSONException e) {
            // Returning false makes handleSuccess show the server error.
            return false;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token_id", tokenId);
        params.put("bargainor_id", bargainorId);

        TenpayServiceHelper helper = new TenpayServiceHelper(activity);
        return helper.pay(
                params,
                new TenpayActivity$TenpayTaskAdapter$TenpayCallback(this, chargeOrderId, denomination),
                100);
    }

}
