/*
 * Opens the main activity from fresh state, then asks PrivacyManager for consent on behalf of the
 * "bookshelf" feature. The handler it passes appends "ok" or "no" to a buffer. The tests answer
 * the resulting login notice and check that answer, the stored consent, and the show, agree or
 * quit reports the server received with "bookshelf" as their source.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.evlerio.hdreader.R;
import com.evlerio.reader.ui.welcome.PrivacyLoginDialog;
import com.evlerio.stub.AppApiServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J7: consent asked for on demand by a feature that needs it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private static AppApiServer server;
    /**
     * A StringBuffer, which is synchronized, because the tests poll its length in await while the
     * handler appends to it.
     */
    private final StringBuffer answers = new StringBuffer();
    /**
     * Kept so a test can pause and stop the main activity while the notice is open.
     */
    private ActivityController<com.evlerio.hdreader.DkMainActivity> top;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StartFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartFixture.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        StartFixture.freshProcess();
        top = Robolectric.buildActivity(com.evlerio.hdreader.DkMainActivity.class).setup();
        PrivacyManager.get().checkPrivacyAgreed(new PrivacyManager.PrivacyHandler() {
            @Override
            public void onOk() {
                answers.append("ok");
            }

            @Override
            public void onNo() {
                answers.append("no");
            }
        }, "bookshelf");
    }

    private static boolean reported(String path) {
        // Only the first request on the path is checked; its source must be the feature name
        // passed to checkPrivacyAgreed.
        return !server.received(path).isEmpty() && "bookshelf".equals(server.received(path).get(0).form.get("source"));
    }

    @Test
    public void agreeOnTheLoginNoticeStoresConsentReportsItAndAnswersOk() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyLoginDialog && dialog.isShowing());
        // Showing the notice must by itself report privacy/show with the bookshelf source.
        StartFixture.await(() -> reported("privacy/show"));

        dialog.findViewById(R.id.account__privacy_login_view__agree).performClick();

        // The handler's answer and the agree report are awaited together before anything else is
        // checked.
        StartFixture.await(() -> answers.length() > 0 && reported("privacy/agree"));
        assertEquals("ok", answers.toString());
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyManager.get().isPrivacyAgreed());
        assertEquals(1, ReaderEnv.get().getLastPrivacyPolicyVersion());
    }

    @Test
    public void leavingTheAppWithTheNoticeOpenReportsAQuitAndReadOnlyAnswersNo() throws Exception {
        // Pausing and stopping the activity while the notice is open counts as leaving the app and
        // must report privacy/quit.
        top.pause().stop();
        StartFixture.await(() -> reported("privacy/quit"));

        // The notice is still showing after the quit report; read-only must answer "no" and store
        // no consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.account__privacy_login_view__read_only).performClick();

        StartFixture.await(() -> answers.length() > 0);
        assertEquals("no", answers.toString());
        assertFalse(PrivacyManager.get().isPrivacyAgreed());
    }
}
