package com.evlerio.reader.domain.statistics;

import android.content.Intent;
import android.net.Uri;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.WebSessionConfig;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts usage events and sends them to the app web API. Nothing is sent without privacy consent;
 * the counts are held until then.
 */
public class StatisticsTracker {
    private static final WebSessionConfig SESSION_CONFIG = new WebSessionConfig.Builder()
            .setTag(StatisticsTracker.class.getName()).build();
    private static StatisticsTracker instance;
    private final DkApp app;
    private final Map<String, Integer> counts = new LinkedHashMap<>();

    private StatisticsTracker(DkApp app) {
        this.app = app;
    }

    public static synchronized StatisticsTracker get() {
        // A new instance starts whenever DkApp.get() returns a different app, and counts held by
        // the old one are not carried over.
        if (instance == null || instance.app != DkApp.get()) {
            instance = new StatisticsTracker(DkApp.get());
        }
        return instance;
    }

    public void recordEvent(String key, int count) {
        synchronized (counts) {
            Integer old = counts.get(key);
            // For example, recording 2 and then 3 for one key holds 5.
            counts.put(key, (old == null ? 0 : old) + count);
        }
    }

    /**
     * Records how the app was started: the intent's action, data and the source a notification
     * names in the data's "notification" parameter.
     */
    public void recordIntent(Intent intent) {
        Uri data = intent.getData();
        // getQueryParameter throws on opaque URIs such as mailto:, so only hierarchical data is
        // queried.
        String source = data != null && data.isHierarchical() ? data.getQueryParameter("notification") : null;
        // With no data the key ends in "/null/null", for example
        // "intent/android.intent.action.MAIN/null/null".
        recordEvent("intent/" + intent.getAction() + "/" + data + "/" + source, 1);
    }

    /**
     * Sends the counts held so far and clears them; with no consent they stay held.
     */
    public void submit() {
        if (PrivacyManager.get() == null || !PrivacyManager.get().isPrivacyAgreed()) {
            return;
        }
        final JSONObject events = new JSONObject();
        synchronized (counts) {
            if (counts.isEmpty()) {
                return;
            }
            try {
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    events.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                return;
            }
            // Counts are cleared before the request; a failed send does not put them back.
            counts.clear();
        }
        new WebSession(SESSION_CONFIG) {
            @Override
            protected void onSessionTry() throws Exception {
                postJson("stats/events", events.toString());
            }

            @Override
            protected void onSessionSucceeded() {
            }

            @Override
            protected void onSessionFailed() {
            }
        }.open();
    }

    public void onPrivacyAgreed() {
        submit();
    }
}
