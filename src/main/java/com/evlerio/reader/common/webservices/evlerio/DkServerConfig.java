package com.evlerio.reader.common.webservices.evlerio;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlerio.reader.DkApp;

/**
 * Which app web API server the app talks to. Read once per app start: the server saved by
 * setServer, else the system property evlerio.server.url, else the placeholder address.
 */
public class DkServerConfig {
    private static final String DEFAULT_URL = "https://api.evlerio.example/";
    private static DkServerConfig instance;
    private final DkApp app;
    private final String serverName;
    private final String baseUrl;

    private DkServerConfig(DkApp app) {
        this.app = app;
        SharedPreferences prefs = prefs(app);
        // A saved base_url wins over the system property, which wins over the default.
        String url = prefs.getString("base_url", System.getProperty("evlerio.server.url", DEFAULT_URL));
        // A trailing slash is added when missing, so request paths can be appended directly.
        baseUrl = url.endsWith("/") ? url : url + "/";
        // Without a saved name, the default URL is called "production" and any other server is
        // named by its URL.
        serverName = prefs.getString("name", baseUrl.equals(DEFAULT_URL) ? "production" : baseUrl);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("server", Context.MODE_PRIVATE);
    }

    /**
     * The setting of the running app (made anew when another application instance starts).
     */
    public static synchronized DkServerConfig get() {
        // Compares the app object by identity, so a new application object forces a fresh read.
        if (instance == null || instance.app != DkApp.get()) {
            instance = new DkServerConfig(DkApp.get());
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Saves the choice; it takes effect at the next start.
     */
    public void setServer(String name, String baseUrl) {
        // commit writes synchronously. This object's fields keep the old values.
        prefs(app).edit().putString("name", name).putString("base_url", baseUrl).commit();
    }
}
