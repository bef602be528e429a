/*
 * Requests an SMS recharge order from recharge/msg/unicom and parses the SMS number and text after
 * the base fields.
 */
package com.xiaomi.payment.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.payment.data.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unicom SMS order; the whole result goes to the SMS screen as a Parcelable.
 */
public class UnicomMSGPayTask extends MessagePayTask<UnicomMSGPayTask.Result> {

    /**
     * Only the order id, the SMS number and the SMS text are written to and read from the Parcel.
     */
    public static class Result extends MessagePayTask.Result implements Parcelable {
        public String mSMSNumber;
        public String mSMSMessage;

        /**
         * Reads in the same order writeToParcel writes: order id, number, message. Any change to
         * one side must be mirrored in the other.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            public Result createFromParcel(Parcel source) {
                Result result = new Result();
                result.mChargeOrderId = source.readString();
                result.mSMSNumber = source.readString();
                result.mSMSMessage = source.readString();
                return result;
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mChargeOrderId);
            dest.writeString(mSMSNumber);
            dest.writeString(mSMSMessage);
        }
    }

    public UnicomMSGPayTask(Context context, Session session) {
        super(context, session);
    }

    @Override
    protected String getPath() {
        return "recharge/msg/unicom";
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    @Override
    protected void parseResult(JSONObject json, Result result) throws JSONException {
        // Base parsing runs first. Unlike optString, getString throws JSONException when smsNumber
        // or smsMessage is missing.
        super.parseResult(json, result);
        result.mSMSNumber = json.getString("smsNumber");
        result.mSMSMessage = json.getString("smsMessage");
    }
}
