package com.evlerio.reader.domain.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlerio.reader.DkApp;

/**
 * The user's personal preferences, kept in the app's preferences.
 */
public class PersonalPrefsProvider implements PersonalPrefsInterface {
    private static PersonalPrefsProvider instance;

    private final DkApp app;
    private final SharedPreferences prefs;

    private PersonalPrefsProvider(DkApp app) {
        this.app = app;
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = app.getSharedPreferences("personal_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The preferences of the running app (made anew when another application instance starts).
     */
    public static synchronized PersonalPrefsProvider get() {
        if (instance == null || instance.app != DkApp.get()) {
            instance = new PersonalPrefsProvider(DkApp.get());
        }
        return instance;
    }

    public boolean isToolbarEnabled() {
        // Treated as enabled when the user has never set it.
        return prefs.getBoolean("toolbar_enabled", true);
    }

    /**
     * @return An ordinal of {@link UserGender}.
     */
    public int getUserGender() {
        // When nothing is stored, this returns the UNKNOWN ordinal. Callers map the int back to
        // UserGender themselves.
        return prefs.getInt("user_gender", UserGender.UNKNOWN.ordinal());
    }
}
