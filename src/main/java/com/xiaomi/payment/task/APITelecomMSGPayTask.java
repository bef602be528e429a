/*
 * Requests a carrier SMS recharge order at "recharge/msg/apitelecom". On a successful reply, the
 * base parser takes the order id and this class adds the message content and sender number fields.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class APITelecomMSGPayTask extends MessagePayTask<APITelecomMSGPayTask.Result> {

    public static class Result extends MessagePayTask.Result {
        public String mMessageContent;
        public String mSenderNumber;
    }

    public APITelecomMSGPayTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected String getPath() {
        return "recharge/msg/apitelecom";
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        // The base is called first so the order id is read too; a missing content or sender field
        // throws JSONException, which is reported as a server error.
        super.parseResult(json, result);
        result.mMessageContent = json.getString("messageContent");
        result.mSenderNumber = json.getString("senderNumber");
    }
}
