package com.evlerio.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.ManagedApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader application: its identity (given by the build's subclass), the app-wide flags kept in
 * preferences, the diagnostic files and the "ready" point after start-up.
 */
public abstract class DkApp extends ManagedApp {
    /**
     * This list's lock also guards the ready flag. Runnables queued here are posted once, by
     * setReady.
     */
    private final List<Runnable> readyRunnables = new ArrayList<>();
    private boolean ready = false;

    public static DkApp get() {
        return (DkApp) ManagedApp.get();
    }

    public abstract boolean forHd();

    public abstract String getAppId();

    public abstract String getAppIdforStore();

    public abstract String getDeviceIdPrefix();

    public abstract String getAppName();

    public abstract String getMiAppId();

    public abstract String getMiAppKey();

    public abstract float hdScaleRate();

    public abstract AppContext webContext(AppContext appContext);

    public abstract Context noDensityScaleContext(Context context);

    public abstract boolean supportWxPay();

    public abstract Class<? extends Activity> getMainActivityClass();

    public abstract Class<? extends Activity> getReaderActivityClass();

    public abstract int supportAdSdkVersion();

    public boolean isReady() {
        synchronized (readyRunnables) {
            return ready;
        }
    }

    /**
     * Runs the runnable on the main thread once start-up is done; at once (posted) when it already is.
     */
    public void runWhenReady(Runnable runnable) {
        synchronized (readyRunnables) {
            if (!ready) {
                readyRunnables.add(runnable);
                return;
            }
        }
        // Even when start-up is already done, the runnable is posted rather than run inline. The
        // post happens outside the lock.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Marks start-up as done and runs the runnables queued until now.
     */
    protected void setReady() {
        List<Runnable> queued;
        synchronized (readyRunnables) {
            ready = true;
            // The list is copied and cleared under the lock, then posted outside it. A racing
            // runWhenReady either lands in the copy or sees ready and posts for itself.
            queued = new ArrayList<>(readyRunnables);
            readyRunnables.clear();
        }
        // The runnables are posted to the main thread in queue order, whichever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable runnable : queued) {
            handler.post(runnable);
        }
    }

    private SharedPreferences appPrefs() {
        // All the app-wide flags share the private "app" preferences file. Writes use apply() and
        // are asynchronous.
        return getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public boolean isWebAccessConfirmed() {
        return appPrefs().getBoolean("web_access_confirmed", false);
    }

    public void setWebAccessConfirmed(boolean confirmed) {
        appPrefs().edit().putBoolean("web_access_confirmed", confirmed).apply();
    }

    /**
     * CTA mode: consent is forced and the camera needs a confirmation; off unless the preference is set.
     */
    public boolean inCtaMode() {
        return appPrefs().getBoolean("cta_mode", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        appPrefs().edit().putBoolean("auto_login", autoLogin).apply();
    }

    public boolean isCameraPermissionConfirmed() {
        return appPrefs().getBoolean("camera_permission_confirmed", false);
    }

    public void setCameraPermissionConfirmed() {
        appPrefs().edit().putBoolean("camera_permission_confirmed", true).apply();
    }

    public File getDiagnosticDirectory() {
        File dir = new File(getFilesDir(), "Diagnostic");
        // The mkdirs result is ignored, so the directory may still be missing if creation failed.
        dir.mkdirs();
        return dir;
    }

    public File getLogFile(String name) {
        // For example, "debug" gives debug.log inside the Diagnostic directory under the files
        // directory.
        return new File(getDiagnosticDirectory(), name + ".log");
    }
}
