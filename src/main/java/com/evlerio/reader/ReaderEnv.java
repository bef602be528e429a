/*
 * Keeps the reader's per-install settings in the "env" preferences file, together with one
 * in-memory flag for the privacy dialog and accessors for the app directories. startup must run
 * before get(), which otherwise returns null. The constructor records the installed version code
 * once, so later upgrades keep the original value.
 */
package com.evlerio.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.evlerio.core.sys.DeviceUtils;

import java.io.File;

/**
 * The reader's environment: its directories and the app-wide values kept in preferences.
 */
public class ReaderEnv {
    public enum PrivatePref {
        USER_GUIDE
    }

    private static ReaderEnv instance;
    private final DkApp app;
    private final SharedPreferences prefs;
    /**
     * Held only in memory, so it is false again after every process start; whoever decides the
     * dialog is due must set it each time.
     */
    private boolean shouldShowPrivacyAgreement = false;

    private ReaderEnv(DkApp app) {
        this.app = app;
        prefs = app.getSharedPreferences("env", Context.MODE_PRIVATE);
        // Because of the contains() guard, only the first run writes the key: installed at 100 and
        // later updated to 120, the stored value stays 100.
        if (!prefs.contains("first_version_code")) {
            prefs.edit().putLong("first_version_code", versionCode(app)).apply();
        }
    }

    public static void startup(DkApp app) {
        instance = new ReaderEnv(app);
    }

    public static ReaderEnv get() {
        return instance;
    }

    /**
     * True only when the system property evlerio.ignore_privacy_dialog is "true" (a build or test
     * setting).
     */
    public static boolean ignorePrivacyDialog(Context context) {
        // Boolean.getBoolean reads a JVM system property and ignores the context; any value other
        // than "true" (in any letter case) gives false.
        return Boolean.getBoolean("evlerio.ignore_privacy_dialog");
    }

    private static long versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 0, and the constructor then stores 0 as the first version
            // code.
            return 0;
        }
    }

    public boolean forHd() {
        return app.forHd();
    }

    public void setShouldShowPrivacyAgreement(boolean show) {
        shouldShowPrivacyAgreement = show;
    }

    public boolean shouldShowPrivacyAgreement() {
        return shouldShowPrivacyAgreement;
    }

    public int getLastPrivacyPolicyVersion() {
        return prefs.getInt("last_privacy_policy_version", 0);
    }

    public void setLastPrivacyPolicyVersion(int version) {
        prefs.edit().putInt("last_privacy_policy_version", version).apply();
    }

    /**
     * The version code recorded when the app first ran on this device.
     */
    public long getFirstVersionCode() {
        // A result of 0 can also mean the version code could not be read on the first run.
        return prefs.getLong("first_version_code", 0);
    }

    private String prefKey(PrivatePref pref, String key) {
        // Groups private keys by enum name: USER_GUIDE with the key "shown" becomes
        // "USER_GUIDE/shown".
        return pref.name() + "/" + key;
    }

    public void setPrefBoolean(PrivatePref pref, String key, boolean value) {
        prefs.edit().putBoolean(prefKey(pref, key), value).apply();
    }

    public boolean getPrefBoolean(PrivatePref pref, String key, boolean def) {
        return prefs.getBoolean(prefKey(pref, key), def);
    }

    /**
     * Waits until the values set so far are written.
     */
    public void commitPrefs() {
        prefs.edit().commit();
    }

    public boolean onMiui() {
        return DeviceUtils.isMiui();
    }

    public File getDatabaseDirectory() {
        // Parent directory of the "reader" database path, which is the app's databases directory
        // whether or not that database exists yet.
        return app.getDatabasePath("reader").getParentFile();
    }

    public File getExternalFilesDirectory() {
        // Android returns null here when external storage is unavailable.
        return app.getExternalFilesDir(null);
    }

    public Class<?> loadExtendClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
