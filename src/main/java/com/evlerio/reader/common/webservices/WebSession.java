/*
 * Base class for blocking work against the app web API. open() runs a subclass's onSessionTry on a
 * shared thread pool and posts the outcome callbacks to the main looper. Inside onSessionTry, the
 * subclass or a helper holding the session calls request or postJson. Both go through send, which
 * puts the current server's base URL in front of the path, writes the body as UTF-8 and decodes
 * the answer as UTF-8. An exception from onSessionTry leads to onSessionFailed, including the
 * IOException thrown for a non-2xx answer.
 */
package com.evlerio.reader.common.webservices;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlerio.reader.common.webservices.evlerio.DkServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One piece of work against the app web API. open() runs onSessionTry on a background thread; then
 * onSessionSucceeded (normal return) or onSessionFailed (exception), and onSessionClosed, run on the
 * main thread.
 */
public abstract class WebSession {
    /**
     * Every session shares this pool. A cached pool reuses idle threads and adds one when all are
     * busy, so sessions opened together run in parallel.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Only its tag is used here, to label failure logs.
     */
    private final WebSessionConfig config;

    public WebSession(WebSessionConfig config) {
        this.config = config;
    }

    public void open() {
        // The handler is made before the background work starts, so the callbacks reach the main
        // thread whatever thread called open().
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeeded;
                try {
                    onSessionTry();
                    succeeded = true;
                } catch (Exception e) {
                    // The failure is logged under the config's tag, and the exception itself is
                    // not passed to onSessionFailed.
                    Log.w(config.getTag(), "session failed", e);
                    succeeded = false;
                }
                // A final copy is needed so the inner Runnable can read the outcome.
                final boolean result = succeeded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            onSessionSucceeded();
                        } else {
                            onSessionFailed();
                        }
                        // Runs after the success or failure callback, whichever ran.
                        onSessionClosed();
                    }
                });
            }
        });
    }

    protected abstract void onSessionTry() throws Exception;

    protected abstract void onSessionSucceeded();

    protected abstract void onSessionFailed();

    /**
     * Optional hook that does nothing unless a subclass overrides it.
     */
    protected void onSessionClosed() {
    }

    /**
     * A GET (params in the query) or POST (params as a form) to path under the app web API's base
     * URL; returns the answer's body.
     */
    public String request(String method, String path, Map<String, String> params) throws IOException {
        // Builds key=value pairs joined by '&', with each side URL-encoded as UTF-8, and a null
        // value is sent as empty. For example, q="a b" and p=null give q=a+b&p=, in the map's
        // iteration order.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        // GET appends the form as a query only when it is non-empty. Any other method sends it as
        // a urlencoded body, even an empty one.
        if ("GET".equals(method)) {
            return send(method, form.length() == 0 ? path : path + "?" + form, null, null);
        }
        return send(method, path, "application/x-www-form-urlencoded", form.toString());
    }

    /**
     * A POST of a JSON body to path under the app web API's base URL; returns the answer's body.
     */
    public String postJson(String path, String json) throws IOException {
        return send("POST", path, "application/json", json);
    }

    /**
     * path is appended to the base URL as given. The base URL always ends with a slash, so a path
     * starting with one would produce a double slash.
     */
    private String send(String method, String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(DkServerConfig.get().getBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Allows 15 s each for connecting and for reading, and a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Output and the content type are set only when there is a body, so a GET goes out
            // without either.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 throws before the body is read. For example, 404 / 100 =
            // 4, which is not 2.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // All bytes are gathered first and decoded once, so a multi-byte UTF-8 character
                // split across two buffers stays intact.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every exception path.
            connection.disconnect();
        }
    }
}
