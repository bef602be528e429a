package com.evlerio.reader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlerio.reader.DkApp;

/**
 * Records how often and when something happened (for example a denied permission), per key.
 */
public class Settings {
    private static Settings instance;
    private final DkApp app;

    private Settings(DkApp app) {
        this.app = app;
    }

    public static synchronized Settings get() {
        if (instance == null || instance.app != DkApp.get()) {
            instance = new Settings(DkApp.get());
        }
        return instance;
    }

    /**
     * Adds one to the key's counter and stores the time.
     */
    public void record(String key) {
        SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // For example, a third record of "camera" stores camera/count as 3 with the current time;
        // apply updates memory at once, so the next record sees it.
        prefs.edit().putInt(key + "/count", prefs.getInt(key + "/count", 0) + 1)
                .putLong(key + "/time", System.currentTimeMillis()).apply();
    }
}
