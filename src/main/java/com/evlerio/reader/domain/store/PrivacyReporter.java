/*
 * Reports privacy-notice events through a session's request helper, which does network I/O, so
 * call it from a background thread such as onSessionTry. Each report POSTs the source, the user id
 * when someone is signed in, and a device id. Any answer whose status is not 0 becomes an
 * exception.
 */
package com.evlerio.reader.domain.store;

import android.provider.Settings;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.AccountCredential;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the app web API that the privacy notice was shown, agreed to or left, and where.
 */
public class PrivacyReporter {
    private final WebSession session;
    private final AccountCredential credential;

    public PrivacyReporter(WebSession session, AccountCredential credential) {
        this.session = session;
        this.credential = credential;
    }

    public void reportAgree(String source) throws Exception {
        report("privacy/agree", source);
    }

    public void reportShow(String source) throws Exception {
        report("privacy/show", source);
    }

    public void reportQuit(String source) throws Exception {
        report("privacy/quit", source);
    }

    private void report(String path, String source) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        // A null credential or a signed-out account leaves user_id out rather than sending it
        // empty.
        String userId = credential == null ? null : credential.getUserId();
        if (userId != null) {
            params.put("user_id", userId);
        }
        DkApp app = DkApp.get();
        // The parameter name comes from PrivacyManager, and the value is the app's prefix followed
        // by the Android ID.
        params.put(PrivacyManager.get().getDeviceIdParamName(), app.getDeviceIdPrefix()
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        JSONObject answer = new JSONObject(session.request("POST", path, params));
        // A missing status counts as -1, so an answer without one also fails.
        if (answer.optInt("status", -1) != 0) {
            throw new Exception(path + " refused: " + answer);
        }
    }
}
