/*
 * doInBackground builds the endpoint URL and adds the session's user id and uuid to the caller's
 * parameters. It then posts them form-encoded and reads the whole reply before parsing it. A
 * subclass supplies only the path, a result factory and parseResult, and parseResult runs only for
 * a successful code. Connection and read failures surface as IOException and are mapped by the
 * base task's run().
 */
package com.xiaomi.payment.base;

import android.content.Context;

import com.xiaomi.payment.R.string;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the payment server: the parameters are posted to the task's path under the server's
 * base URL (the system property "payment.server.url"), and the JSON reply carries the server code
 * ("errcode", 200 when done) and either the task's fields or the server's message ("errDesc").
 */
public abstract class BasePaymentTask<R extends BasePaymentTask.Result> extends BaseErrorHandleTask<R> {
    private static final String DEFAULT_SERVER_URL = "https://billing.evlerio.example/";

    public static class Result extends BaseErrorHandleTask.Result {
        /** The server's code when it refused the request, else 0. */
        public int mServerCode;
    }

    protected final Session mSession;

    protected BasePaymentTask(Context context, Session session) {
        super(context);
        mSession = session;
    }

    protected abstract String getPath();

    protected abstract void parseResult(JSONObject json, R result) throws JSONException;

    @Override
    protected void doInBackground(SortedParameter parameters, R result) throws Exception {
        String base = System.getProperty("payment.server.url", DEFAULT_SERVER_URL);
        // Joins base and path with exactly one slash: a base ending in "/api" and the path
        // "recharge/bankcard" join as "/api/recharge/bankcard", and a base ending in "/api/" gives
        // the same.
        URL url = new URL(base.endsWith("/") ? base + getPath() : base + "/" + getPath());
        // The session fields go into the caller's own parameter object, after which toFormString
        // lists them sorted with the rest.
        parameters.add("userId", mSession.getUserId());
        parameters.add("session", mSession.getUuid());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // These are 15-second limits for connecting and for each read; a timeout throws an
            // IOException, which is reported as a network error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // setDoOutput makes the connection send a request body, so HttpURLConnection sends the
            // request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(parameters.toFormString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws an IOException for HTTP 4xx and 5xx statuses, so such a reply
            // ends as a network error rather than a server error.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A reply that is not JSON, or that lacks "errcode", throws JSONException, which run()
            // maps to the generic server message.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            int code = json.getInt("errcode");
            if (code == 200) {
                parseResult(json, result);
            } else {
                // mServerCode keeps the raw server code so that adapters can react to specific
                // refusals, while mErrorCode marks the result as a server error.
                result.mServerCode = code;
                result.mErrorCode = ERROR_SERVER;
                result.mErrorDesc = json.optString("errDesc",
                        mContext.getString(string.mibi_error_server_summary));
            }
        } finally {
            // The connection is released even when a step above throws.
            connection.disconnect();
        }
    }
}
