/*
 * A template for background work. run() creates a fresh result through newResult and lets
 * doInBackground fill it. Any Exception is turned into an error code and a localized message
 * instead of escaping. A subclass may also set the error fields itself.
 */
package com.xiaomi.payment.base;

import android.content.Context;

import com.xiaomi.payment.R.string;
import com.xiaomi.payment.data.SortedParameter;

import java.io.IOException;

/**
 * A background task whose failures end as a local error code and a message in its result.
 */
public abstract class BaseErrorHandleTask<R extends BaseErrorHandleTask.Result> {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_SERVER = 6;

    public static class Result {
        public int mErrorCode = ERROR_NONE;
        public String mErrorDesc;
    }

    protected final Context mContext;

    protected BaseErrorHandleTask(Context context) {
        // The application context is kept, so a task that outlives its screen does not hold that
        // screen.
        mContext = context.getApplicationContext();
    }

    protected abstract R newResult();

    protected abstract void doInBackground(SortedParameter parameters, R result)
            throws Exception;

    public R run(SortedParameter parameters) {
        R result = newResult();
        try {
            doInBackground(parameters, result);
        } catch (IOException e) {
            result.mErrorCode = ERROR_NETWORK;
            result.mErrorDesc = mContext.getString(string.mibi_error_network_summary);
        } catch (Exception e) {
            result.mErrorCode = ERROR_SERVER;
            result.mErrorDesc = mContext.getString(string.mibi_error_server_summary);
        }
        return result;
    }
}
