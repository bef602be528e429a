/*
 * Decides how a launch proceeds before the reader proper opens. On creation it checks whether the
 * main activity is alive, whether web access was confirmed and whether privacy was agreed. From
 * these it either continues at once, shows the privacy guide dialog, or first asks for storage
 * permission. The branches reach next() directly, from a dialog button, or through the
 * onSuccess/onFail permission callbacks. next() queues recording of the launch intent until the
 * app is ready, then lets the router handle the intent or starts the main activity, and finishes.
 * Payment results arriving in onActivityResult are likewise deferred until the app is ready.
 */
package com.evlerio.reader;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evlerio.common.permission.PermissionCallback;
import com.evlerio.common.permission.PhoneStorageAccountPermissions;
import com.evlerio.common.permission.PhoneStoragePermissions;
import com.evlerio.core.diagnostic.DiagnosticLog;
import com.evlerio.reader.common.diagnostic.Logger.LogLevel;
import com.evlerio.reader.domain.ad.AdLaunchHelper;
import com.evlerio.reader.domain.payment.PaymentManager;
import com.evlerio.reader.domain.statistics.StatisticsTracker;
import com.evlerio.reader.settings.Settings;
import com.evlerio.reader.ui.welcome.EasyWebAccessDialog;
import com.evlerio.reader.ui.welcome.PermissionNoticeTextProvider;
import com.evlerio.reader.ui.welcome.WelcomePrivacyGuideDialog;
import com.evlerio.resources.R;

public class DkReaderActivity extends DkActivity implements PermissionCallback {
    /**
     * Holds the most recent intent-recording task handed to runWhenReady by next().
     */
    private Runnable pendingNext;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions fall back to a
        // fullscreen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With the main activity already running, every welcome dialog and permission prompt is
        // skipped.
        if (DkMainActivity.isAlive()) {
            next();
        } else if (!DkApp.get().isWebAccessConfirmed()) {
            ReaderEnv.get().setShouldShowPrivacyAgreement(false);
            showPermissionNotifyDialog();
        } else if (PrivacyManager.get().isPrivacyAgreed()) {
            // Version 1 is what the guide dialog's accept button stores, so a lower stored version
            // asks for the agreement prompt to be shown again.
            if (ReaderEnv.get().getLastPrivacyPolicyVersion() >= 1) {
                ReaderEnv.get().setShouldShowPrivacyAgreement(false);
            } else {
                ReaderEnv.get().setShouldShowPrivacyAgreement(true);
            }
            // Declining the storage prompt still continues through next(); accepting requests the
            // permission with this activity as callback, so onSuccess or onFail continues instead.
            if (!PhoneStoragePermissions.getInstance().isGranted()) {
                new EasyWebAccessDialog(DkReaderActivity.this,
                        getString(R.string.welcome__necessary_permission__prompt)) {
                    @Override
                    protected void onOk() {
                        super.onOk();
                        PhoneStoragePermissions.getInstance().requestPermissions(DkReaderActivity.this, DkReaderActivity.this);
                    }

                    @Override
                    protected void onNo() {
                        super.onNo();
                        DkReaderActivity.this.next();
                    }
                }.show();
            } else {
                next();
            }
        } else { // 除此之外，都当成隐私下未同意处理
            ReaderEnv.get().setShouldShowPrivacyAgreement(false);
            next();
        }
    }

    /**
     * Both buttons mark web access as confirmed, so the branch that calls this method is not taken
     * again on a later launch.
     */
    private void showPermissionNotifyDialog() {
        // The same CTA flag drives both the notice text and the dialog.
        final boolean inCtaMode = DkApp.get().inCtaMode();
        new WelcomePrivacyGuideDialog(DkReaderActivity.this,
                new PermissionNoticeTextProvider(DkReaderActivity.this, inCtaMode).createText(), inCtaMode).showWithCallback(new WelcomePrivacyGuideDialog.Callback() {
            @Override
            public void onOk() {
                DkApp.get().setWebAccessConfirmed(true);
                PrivacyManager.get().agree();
                StatisticsTracker.get().recordEvent("app", 1);
                StatisticsTracker.get().submit();
                PrivacyManager.get().reportPrivacyAgree("welcome");
                // Stored so the policy-version check in onCreate finds the current policy already
                // agreed next time.
                ReaderEnv.get().setLastPrivacyPolicyVersion(1);

                // The outcome arrives in onSuccess or onFail, which both call next().
                PhoneStorageAccountPermissions.getInstance().requestPermissions(DkReaderActivity.this, DkReaderActivity.this);
            }

            @Override
            public void onNo() {
                DkApp.get().setWebAccessConfirmed(true);
                PrivacyManager.get().decline();
                StatisticsTracker.get().recordEvent("app", 1);
                StatisticsTracker.get().submit();

                DkApp.get().setAutoLogin(false);

                // An empty intent has a null action, so next() logs it as non-main. If the router
                // does not handle it, startMainActivity starts the main activity without any of
                // the original launch data.
                DkReaderActivity.this.setIntent(new Intent());
                DkReaderActivity.this.next();
            }
        });
    }

    @Override
    public void onSuccess() {
        // 同意
        next();
        DiagnosticLog.get().log(LogLevel.INFO, "app", "Permission granted by user");
    }

    @Override
    public void onFail() {
        // Leaves a denial marker in settings before continuing the launch anyway.
        Settings.get().record("PERMISSION_DENIED_V1");
        next();
        DiagnosticLog.get().log(LogLevel.INFO, "app", "Permission denied by user");
    }

    private void next() {
        StatisticsTracker.get().recordEvent("app", 1);

        Intent intent = getIntent();
        if (!TextUtils.equals(intent.getAction(), Intent.ACTION_MAIN)) {
            DiagnosticLog.get().logFormat(LogLevel.EVENT, "nav", "got an intent(action=%s, data=%s)", intent.getAction(), intent.getData());
        }

        // The intent is captured now, so a later setIntent does not change what gets recorded.
        pendingNext = new RecordIntentRunnable(intent);
        DkApp.get().runWhenReady(pendingNext);

        doNext(false);
    }

    private void doNext(boolean cancel) {
        // Once finish() has run, a further call must not route or start another activity.
        if (isFinishing()) {
            return;
        }

        // The router gets the first chance at the intent; the main activity is the fallback when
        // it reports the intent as not handled.
        if (!DkRouter.from(this).route(getIntent())) {
            startMainActivity(cancel);
        }
    }

    /**
     * The cancel flag is only forwarded to AdLaunchHelper; doNext passes false from next().
     */
    private void startMainActivity(boolean cancel) {
        // Copying keeps the action, data and extras, while the component is retargeted and the
        // flags are cleared so the launch flags are not carried over.
        Intent intent = new Intent(getIntent());
        intent.setComponent(new ComponentName(DkApp.get(), DkApp.get().getMainActivityClass()));
        intent.setFlags(0);
        // A plain ACTION_MAIN launch while the main activity is alive brings nothing new, so no
        // activity is started and this one just finishes.
        if (!DkMainActivity.isAlive() || !TextUtils.equals(intent.getAction(), Intent.ACTION_MAIN)) {
            AdLaunchHelper.prepareIntent(intent, cancel);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PaymentManager is used only once the app is ready; the final parameters are captured by
        // the anonymous runnable.
        DkApp.get().runWhenReady(new Runnable() {
            @Override
            public void run() {
                PaymentManager.get().onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Being static, it keeps no implicit reference to the activity, only the intent it was given.
     */
    private static class RecordIntentRunnable implements Runnable {
        private Intent intent;

        public RecordIntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            if (intent != null) {
                StatisticsTracker.get().recordIntent(intent);
            }
        }
    }
}
