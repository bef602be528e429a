package com.evlerio.reader.domain.statistics.dailystats;

import com.evlerio.reader.common.webservices.WebSession;

import org.json.JSONObject;

/**
 * Sends crash reports to the app web API, on the session's background thread.
 */
public class DailyStatsReporter {
    private final WebSession session;

    public DailyStatsReporter(WebSession session) {
        this.session = session;
    }

    public void reportCrashes(String jsonArray) throws Exception {
        JSONObject answer = new JSONObject(session.postJson("stats/crash", jsonArray));
        // A missing status reads as -1, so only an explicit status 0 counts as accepted; anything
        // else throws.
        if (answer.optInt("status", -1) != 0) {
            throw new Exception("crash report refused: " + answer);
        }
    }
}
