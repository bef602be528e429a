package com.evlerio.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.evlerio.core.diagnostic.DiagnosticLog;
import com.evlerio.reader.common.diagnostic.Logger.LogLevel;
import com.evlerio.reader.ui.MainFrameView;
import com.evlerio.reader.ui.welcome.NewPrivacyPolicyDialog;
import com.evlerio.reader.ui.welcome.NewPrivacyPolicyTextProvider;

/**
 * The main screen. It keeps the toolbar service bound while it lives, and asks for consent to a
 * new privacy policy when the launcher found the stored policy version too old.
 */
public class DkMainActivity extends DkActivity {
    /**
     * Counts live instances instead of holding a flag, so an older instance destroyed after a
     * newer one was created does not make isAlive() report false.
     */
    private static int aliveCount = 0;

    /**
     * True while a main activity is between onCreate and onDestroy.
     */
    public static boolean isAlive() {
        return aliveCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count rises right after super.onCreate and falls in onDestroy before
        // super.onDestroy, so it covers the whole lifetime.
        aliveCount++;
        MainFrameView frameView = new MainFrameView(this);
        TextView homeView = new TextView(this);
        homeView.setGravity(Gravity.CENTER);
        homeView.setText(DkApp.get().getAppName());
        frameView.addView(homeView);
        setContentView(frameView);

        ToolManager.get().bindService(this);
        handleIntent(getIntent());

        if (ReaderEnv.get().shouldShowPrivacyAgreement()) {
            new NewPrivacyPolicyDialog(this, new NewPrivacyPolicyTextProvider(this).createText()) {
                @Override
                protected void onOk() {
                    super.onOk();
                    // Storing version 1 makes DkReaderActivity keep this prompt switched off on
                    // later starts.
                    ReaderEnv.get().setLastPrivacyPolicyVersion(1);
                    ReaderEnv.get().setShouldShowPrivacyAgreement(false);
                }
            }.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest intent, not the one
        // that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * No page of this build opens the links or actions the main screen receives (search, personal
     * settings, store pages, the TTS panel), so each one is logged and otherwise left.
     */
    private void handleIntent(Intent intent) {
        DiagnosticLog.get().logFormat(LogLevel.EVENT, "nav", "main got an intent(action=%s, data=%s)", intent.getAction(), intent.getData());
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService call in onCreate.
        ToolManager.get().unbindService(this);
        aliveCount--;
        super.onDestroy();
    }
}
