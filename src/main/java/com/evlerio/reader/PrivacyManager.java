/*
 * Tracks whether the user has agreed to the privacy terms, stored under "agree_privacy" in the
 * "privacy" preferences, and gates work behind that agreement. Callers go through
 * checkPrivacyAgreed. When agreement already exists, their handler's onOk is posted to the UI
 * thread at once. Otherwise a PrivacyLoginDialog opens on the top activity, and its listener sends
 * the user's answer back to the most recent handler. Dialog shows, agreements and leaving the app
 * while the dialog is up are each reported through a PrivacySession. Before agreement, crashes are
 * logged to files that a later startup, still without agreement, uploads and deletes once a
 * network is available. The single instance is created by startup and read through get().
 */
package com.evlerio.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlerio.common.permission.PermissionCallback;
import com.evlerio.common.permission.PhoneAccountPermissions;
import com.evlerio.core.app.ActivityLifecycleMonitor;
import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.reader.common.diagnostic.Logger.LogLevel;
import com.evlerio.core.io.FileUtils;
import com.evlerio.core.sys.DeviceUtils;
import com.evlerio.core.sys.ThreadUtils;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.WebSessionConfig;
import com.evlerio.reader.domain.account.AccountCredential;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.statistics.StatisticsTracker;
import com.evlerio.reader.domain.statistics.dailystats.DailyStatsReporter;
import com.evlerio.reader.domain.store.PrivacyReporter;
import com.evlerio.reader.ui.welcome.PrivacyDialog;
import com.evlerio.reader.ui.welcome.PrivacyDialogListener;
import com.evlerio.reader.ui.welcome.PrivacyLoginDialog;
import com.evlerio.reader.ui.welcome.UserPrivacyTextProvider;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import miuipub.os.SystemProperties;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyManager implements ManagedApp.OnRunningStateChangedListener, ActivityLifecycleMonitor {
    public interface PrivacyAgreedListener {
        void onPrivacyAgreed();
    }

    public interface PrivacyDialogShowListener {
        void onShow();
    }

    public interface PrivacyHandler {
        void onOk();

        void onNo();
    }

    /**
     * Set once by startup; get() returns null until then.
     */
    protected static PrivacyManager instance;
    private final DkApp app;
    private final SharedPreferences preferences;
    /**
     * Handler of the latest checkPrivacyAgreed call that found no agreement; the dialog's answer
     * goes to it, not necessarily to the caller that opened the dialog.
     */
    private PrivacyHandler privacyHandler = null;

    private boolean privacyAgreed = false;
    /**
     * Non-null while a dialog is open or kept; checkPrivacyAgreed shows no second dialog until
     * onDismiss or the main activity's destruction clears it.
     */
    private PrivacyDialog privacyDialog = null;
    /**
     * Concurrent queues let listeners be added or removed while agree() or onDialogShow iterate
     * over them.
     */
    private ConcurrentLinkedQueue<PrivacyAgreedListener> agreedListeners = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PrivacyDialogShowListener> dialogShowListeners = new ConcurrentLinkedQueue<>();

    private PrivacyManager(DkApp app) {
        this.app = app;
        preferences = app.getSharedPreferences("privacy", Context.MODE_PRIVATE);

        // With no stored value, agreement defaults to true when ReaderEnv.ignorePrivacyDialog or
        // the app's web-access confirmation holds; an explicit false stored by decline() wins over
        // both.
        privacyAgreed = preferences.getBoolean("agree_privacy", ReaderEnv.ignorePrivacyDialog(app) || app.isWebAccessConfirmed());
        if (privacyAgreed) {
            // Writes true back, so the default becomes a stored choice.
            agreePrivacy();
        } else {
            // Uploads crash files left by earlier runs that were made without agreement.
            reportCrash();

            final DiagnosticLogger logger = new DiagnosticLogger();
            logger.setOutput(app.getLogFile("crash"));
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Chains to the previously installed handler so earlier crash handling still runs;
            // privacyAgreed is read at crash time, so after agree() crashes stop being written to
            // this log but are still passed on.
            Thread.UncaughtExceptionHandler newHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (!privacyAgreed) {
                        logger.log(LogLevel.DISASTER, "crash", "crash detected!", ex);
                    }
                    if (null != previousHandler) {
                        previousHandler.uncaughtException(thread, ex);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(newHandler);
        }
        // Registered in both branches, so dialog cleanup and foreground/background reports work
        // whatever the stored state.
        app.addActivityLifecycleMonitor(this);
        app.addOnRunningStateChangedListener(this);
    }

    public static PrivacyManager get() {
        return instance;
    }

    public static void startup(DkApp app) {
        // Later calls keep the first instance and ignore their app argument.
        if (null == instance) {
            instance = new PrivacyManager(app);
        }
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    /**
     * Persists the agreement before notifying, so isPrivacyAgreed and the stored flag are both
     * true by the time listeners run.
     */
    public void agree() {
        privacyAgreed = true;
        agreePrivacy();
        for (PrivacyAgreedListener listener : agreedListeners) {
            listener.onPrivacyAgreed();
        }
    }

    /**
     * Stores an explicit false, which overrides the constructor's defaults on later starts; no
     * listener is told.
     */
    public void decline() {
        privacyAgreed = false;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("agree_privacy", false);
        editor.apply();
    }

    private void onDialogShow() {
        for (PrivacyDialogShowListener listener : dialogShowListeners) {
            listener.onShow();
        }
    }

    public void addOnPrivacyAgreedListener(PrivacyAgreedListener listener) {
        agreedListeners.add(listener);
    }

    public void removeOnPrivacyAgreedListener(PrivacyAgreedListener listener) {
        agreedListeners.remove(listener);
    }

    public void addOnPrivacyDialogShowListener(PrivacyDialogShowListener listener) {
        dialogShowListeners.add(listener);
    }

    public void removeOnPrivacyDialogShowListener(PrivacyDialogShowListener listener) {
        dialogShowListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the main activity's destruction drops the dialog reference, so a dialog tied to it
        // does not block the next checkPrivacyAgreed.
        if (DkApp.get().getMainActivityClass().isInstance(activity)) {
            if (privacyDialog != null) {
                privacyDialog = null;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onRunningStateChanged(ManagedApp app, ManagedApp.RunningState oldState, ManagedApp.RunningState newState) {
        // Read once into a local so an onDismiss that nulls the field cannot strike between the
        // check and the use.
        PrivacyDialog dialog = privacyDialog;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Example: BACKGROUND to FOREGROUND reports a show again with the dialog's key, FOREGROUND
        // to BACKGROUND reports a quit, and changes between other states report nothing.
        if (newState == ManagedApp.RunningState.FOREGROUND) {
            reportPrivacyShow(dialog.getKey());
        } else if (oldState == ManagedApp.RunningState.FOREGROUND) {
            reportHomeQuit(dialog.getKey());
        }
    }

    public String getDeviceIdParamName() {
        // Name of the request parameter for the device identifier: "device_id" after agreement,
        // "visitor" before.
        return privacyAgreed ? "device_id" : "visitor";
    }

    public void checkPrivacyAgreed(final PrivacyHandler handler, final String source) {
        checkPrivacyAgreed(handler, source, false);
    }

    public void checkPrivacyAgreed(final PrivacyHandler handler, final String source, final boolean show) {
        if (isPrivacyAgreed()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.onOk();
                }
            });
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stored before the dialog check, so a second caller while a dialog is open
                    // replaces the first caller's handler; only the latest handler hears the
                    // answer, while the dialog keeps the first caller's source as its key.
                    privacyHandler = handler;
                    if (null != privacyDialog) {
                        return;
                    }
                    // Without a live top activity no dialog opens, and the handler gets no
                    // callback until a later call shows one.
                    Activity activity = DkApp.get().getTopActivity();
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }
                    privacyDialog = new PrivacyLoginDialog(activity, new UserPrivacyTextProvider(activity).createText(), source, newPrivacyDialogListener(source));
                    privacyDialog.show();
                }
            });
        }
    }

    /**
     * key is the source of the call that opened the dialog and tags every report this listener
     * sends.
     */
    private PrivacyDialogListener newPrivacyDialogListener(final String key) {
        return new PrivacyDialogListener() {
            @Override
            public void onOk() {
                // All steps run through ThreadUtils.runInBackground, so on this path the handler's
                // onOk is not posted to the UI thread as it is when agreement already existed.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        checkAccountPermission();
                        resetNewPrivacyPolicyStatus();
                        reportPrivacyAgree(key);
                        StatisticsTracker.get().onPrivacyAgreed();
                        if (null != privacyHandler) {
                            privacyHandler.onOk();
                        }
                    }
                });
            }

            @Override
            public void onNo() {
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (null != privacyHandler) {
                            privacyHandler.onNo();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancelling is handled like declining: the handler gets onNo.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (null != privacyHandler) {
                            privacyHandler.onNo();
                        }
                    }
                });
            }

            @Override
            public void onShow() {
                onDialogShow();
                // Counts every time the dialog is shown, separately from the re-shows reported
                // when the app returns to the foreground.
                reportPrivacyShow(key);
            }

            @Override
            public void onDismiss() {
                // Clearing the reference lets the next checkPrivacyAgreed open a fresh dialog.
                privacyDialog = null;
            }
        };
    }

    private void checkAccountPermission() {
        // Requests phone-account permissions from the top managed activity only when they are not
        // already granted; the callback does nothing with the outcome.
        if (!PhoneAccountPermissions.getInstance().checkPermissions()) {
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {

                }
            };
            PhoneAccountPermissions.getInstance().requestPermissions(DkApp.get().getTopManagedActivity(), callback);
        }
    }

    private void resetNewPrivacyPolicyStatus() {
        // Raises the stored policy version to at least 1: 0 becomes 1, while 2 stays 2.
        if (ReaderEnv.get().getLastPrivacyPolicyVersion() < 1) {
            ReaderEnv.get().setLastPrivacyPolicyVersion(1);
        }
    }

    /**
     * Builds a credential from the current PersonalAccount and sends the report through a new
     * PrivacySession; the empty outcome callbacks leave a failed report without any follow-up.
     */
    public void reportPrivacyAgree(final String source) {
        new PrivacySession() {
            @Override
            protected void onSessionTry() throws Exception {
                AccountCredential credential = new AccountCredential(AccountManager.get().getAccount(PersonalAccount.class));
                new PrivacyReporter(this, credential).reportAgree(source);
            }

            @Override
            protected void onSessionSucceeded() {

            }

            @Override
            protected void onSessionFailed() {

            }
        }.open();
    }

    /**
     * Sent when the app leaves the foreground while the dialog is showing.
     */
    private void reportHomeQuit(final String source) {
        new PrivacySession() {
            @Override
            protected void onSessionTry() throws Exception {
                AccountCredential credential = new AccountCredential(AccountManager.get().getAccount(PersonalAccount.class));
                new PrivacyReporter(this, credential).reportQuit(source);
            }

            @Override
            protected void onSessionSucceeded() {

            }

            @Override
            protected void onSessionFailed() {

            }
        }.open();
    }

    /**
     * Sent from the dialog's onShow and when the app returns to the foreground with the dialog
     * still showing.
     */
    private void reportPrivacyShow(final String source) {
        new PrivacySession() {
            @Override
            protected void onSessionTry() throws Exception {
                AccountCredential credential = new AccountCredential(AccountManager.get().getAccount(PersonalAccount.class));
                new PrivacyReporter(this, credential).reportShow(source);
            }

            @Override
            protected void onSessionSucceeded() {

            }

            @Override
            protected void onSessionFailed() {

            }
        }.open();
    }

    private void agreePrivacy() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("agree_privacy", true);
        editor.apply();
    }

    private void reportCrash() {
        // Without an active connection the files stay on disk for a later startup.
        if (!networkConnected()) {
            return;
        }
        // Filled by assembleAllCrashData in step with the array, so it names exactly the files
        // whose data is sent.
        final List<File> crashFiles = new ArrayList<>();
        final JSONArray crashes = assembleAllCrashData(crashFiles);
        // No session is opened when there is nothing to send.
        if (crashes.length() == 0) {
            return;
        }

        new PrivacySession() {
            @Override
            protected void onSessionTry() throws Exception {
                new DailyStatsReporter(this).reportCrashes(crashes.toString());
            }

            @Override
            protected void onSessionSucceeded() {
                // The files go only once the server took them; a failed upload keeps them.
                for (File file : crashFiles) {
                    FileUtils.delete(file);
                }
            }

            @Override
            protected void onSessionFailed() {

            }
        }.open();
    }

    /**
     * False when the service or an active network is missing; otherwise the network must be both
     * available and connected.
     */
    private boolean networkConnected() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (null == info) {
            return false;
        }
        return info.isAvailable() && info.isConnected();
    }

    /**
     * Builds one JSON object per diagnostic file whose name starts with "crash", adding the file
     * to crashFiles only when its object is added. Any error outside the per-file read yields an
     * empty array, so nothing is uploaded or deleted.
     */
    private JSONArray assembleAllCrashData(List<File> crashFiles) {
        try {
            JSONArray crashes = new JSONArray();
            File[] files = app.getDiagnosticDirectory().listFiles();
            for (File file : files) {
                if (file.getName().startsWith("crash")) {
                    BufferedReader reader = FileUtils.openReader(file, "utf-8");
                    if (null != reader) {
                        StringBuilder builder = new StringBuilder();
                        try {
                            String line = reader.readLine();
                            // TextUtils.isEmpty is true for both null and "", so reading stops at
                            // end of file or at the first blank line; lines are joined without
                            // separators, e.g. "a", "b", "", "c" gives "ab".
                            while (!TextUtils.isEmpty(line)) {
                                builder.append(line);
                                line = reader.readLine();
                            }
                        } catch (Throwable e) {
                            // skip a file that could not be read completely
                            continue;
                        } finally {
                            try {
                                // The finally block runs even after the continue above, so the
                                // reader is closed on every path.
                                reader.close();
                            } catch (Throwable t) {
                                //ignore
                            }
                        }
                        JSONObject data = assembleCrashData(builder.toString());
                        // A file is listed for deletion only once its content is turned into data;
                        // it is deleted after a successful upload.
                        if (data.length() > 0) {
                            crashes.put(data);
                            crashFiles.add(file);
                        }
                    }
                }
            }
            return crashes;
        } catch (Throwable e) {
            return new JSONArray();
        }

    }

    /**
     * Wraps one crash text with the device model, Android release, MIUI version name (on MIUI
     * only), app version code, distribution channel and current time. Any failure, such as in the
     * package lookup, returns an empty object, which the caller drops.
     */
    private JSONObject assembleCrashData(String content) {
        try {
            JSONObject data = new JSONObject();
            data.put("pt", Build.MODEL);
            data.put("av", Build.VERSION.RELEASE);
            if (DeviceUtils.isMiui()) {
                data.put("mv", SystemProperties.get("ro.miui.ui.version.name", ""));
            }
            data.put("dv", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
            data.put("ch", DkPublic.getDkDistChannel(app));
            data.put("cs", content);
            data.put("ts", System.currentTimeMillis());
            return data;
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    /**
     * Every report session shares one static config tagged with this class's name.
     */
    private static abstract class PrivacySession extends WebSession {

        private static final WebSessionConfig sessionConfig = new WebSessionConfig.Builder()
                .setTag(PrivacySession.class.getName()).build();

        PrivacySession() {
            super(sessionConfig);
        }
    }
}
