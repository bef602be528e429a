/*
 * Requests an SMS recharge order from recharge/msg/telecom. On top of what the base message task
 * parses, it reads back the text to send and the number to send it to.
 */
package com.xiaomi.payment.task;

import android.content.Context;

import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class TelecomMSGPayTask extends MessagePayTask<TelecomMSGPayTask.Result> {

    public static class Result extends MessagePayTask.Result {
        public String mSMSMessage;
        public String mSMSNumber;
    }

    public TelecomMSGPayTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected String getPath() {
        return "recharge/msg/telecom";
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        // Base fields are parsed first; getString then throws JSONException if either SMS key is
        // absent.
        super.parseResult(json, result);
        result.mSMSMessage = json.getString("smsMessage");
        result.mSMSNumber = json.getString("smsNumber");
    }
}
