/*
 * Runs the launcher activity through its start-up paths against a local AppApiServer that is
 * started once per class, with each test beginning from freshProcess state. The tests launch the
 * activity with an intent, act on whichever dialog it shows, and answer its permission request
 * directly through onRequestPermissionsResult. They then inspect the next started intent, the
 * stored preferences and the requests the server received. assertMainStarted checks both that the
 * main screen was opened with the expected action and that the launcher finished.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import com.evlerio.hdreader.R;
import com.evlerio.reader.ui.welcome.EasyWebAccessDialog;
import com.evlerio.reader.ui.welcome.WelcomePrivacyGuideDialog;
import com.evlerio.stub.AppApiServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: first-run privacy notice, permissions, the returning user's explainer, deep links. */
@RunWith(RobolectricTestRunner.class)
public class DkReaderActivityTest {
    /**
     * Shared by all tests of the class; it is started before the first test and stopped after the
     * last one.
     */
    private static AppApiServer server;
    private DkApp app;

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
        // Taken before the reset; the tests use it for preferences and the web-access flag.
        app = DkApp.get();
        StartFixture.freshProcess();
    }

    private Activity launch(Intent intent) {
        // setup drives the activity through create, start, resume and visible, so any dialog shown
        // at start-up is already up when this returns.
        return Robolectric.buildActivity(com.evlerio.hdreader.DkReaderActivity.class, intent).setup().get();
    }

    /**
     * Example: expected 4 with PERMISSION_GRANTED passes four zeros along with the request's own
     * code and names. The looper is idled afterwards, so any start posted by the result callback
     * happens before the checks.
     */
    private void answerPermissions(Activity activity, int expected, int grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(expected, request.requestedPermissions.length);
        int[] grants = new int[expected];
        java.util.Arrays.fill(grants, grant);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent, which must target the main activity with the given action
     * (null for none), and requires the launcher to be finishing.
     */
    private Intent assertMainStarted(Activity launcher, String action) {
        Intent main = StartFixture.nextStarted(launcher);
        assertEquals(com.evlerio.hdreader.DkMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(action, main.getAction());
        assertTrue(launcher.isFinishing());
        return main;
    }

    @Test
    public void firstLaunchAgreeStoresConsentAsksFourPermissionsAndOpensTheMainScreen() throws Exception {
        Activity launcher = launch(new Intent(Intent.ACTION_MAIN));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof WelcomePrivacyGuideDialog && notice.isShowing());

        notice.findViewById(R.id.welcome__welcome_privacy_guide_view__agree).performClick();
        // A first-run agree asks for four permissions; the returning-user path below asks for
        // three.
        answerPermissions(launcher, 4, PackageManager.PERMISSION_GRANTED);

        assertMainStarted(launcher, Intent.ACTION_MAIN);
        assertTrue(app.getSharedPreferences("privacy", Context.MODE_PRIVATE).getBoolean("agree_privacy", false));
        assertTrue(app.isWebAccessConfirmed());
        assertEquals(1, ReaderEnv.get().getLastPrivacyPolicyVersion());
        // The agree report must reach the server with "welcome" as its source, naming the notice
        // where consent was given.
        assertEquals("welcome", StartFixture.awaitRequests(server, "privacy/agree").get(0).form.get("source"));
    }

    @Test
    public void firstLaunchDeclineDropsTheDeepLinkAndAutoLogin() {
        Activity launcher = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("evlerio-reader://store/fiction/1")));
        ShadowDialog.getLatestDialog().findViewById(R.id.welcome__welcome_privacy_guide_view__read_only).performClick();

        // Declining with read-only must request no permissions and keep no consent, and the deep
        // link is not passed on, so the main screen gets no action.
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertMainStarted(launcher, null);
        assertFalse(PrivacyManager.get().isPrivacyAgreed());
        assertTrue(app.isWebAccessConfirmed());
        // Read with a true default, so only a stored false passes.
        assertFalse(app.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("auto_login", true));
    }

    @Test
    public void inCtaModeBackDoesNothingAndDeclineLeavesTheApp() {
        // In CTA mode, back must not dismiss the notice, and read-only must leave the app instead
        // of opening it.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("cta_mode", true).commit();
        Activity launcher = launch(new Intent(Intent.ACTION_MAIN));
        Dialog notice = ShadowDialog.getLatestDialog();

        notice.onBackPressed();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.welcome__welcome_privacy_guide_view__read_only).performClick();

        assertTrue(launcher.isFinishing());
        // No activity is started: declining here only finishes the launcher and leaves web access
        // unconfirmed.
        assertNull(StartFixture.nextStarted(launcher));
        assertFalse(app.isWebAccessConfirmed());
    }

    @Test
    public void returningUserGetsThePermissionExplainerAndDenyStillOpensTheMainScreen() throws Exception {
        app.setWebAccessConfirmed(true);
        app.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean("agree_privacy", true).commit();
        // Both consent marks are written and freshProcess runs again, so the launcher starts as it
        // would for a returning user with stored agreement.
        StartFixture.freshProcess();

        Activity launcher = launch(new Intent(Intent.ACTION_MAIN));
        Dialog explainer = ShadowDialog.getLatestDialog();
        assertTrue(explainer instanceof EasyWebAccessDialog && explainer.isShowing());
        // The stored agreement still leaves the privacy-agreement flag set.
        assertTrue(ReaderEnv.get().shouldShowPrivacyAgreement());

        explainer.findViewById(R.id.general__confirm_dialog__ok).performClick();
        assertFalse(explainer.isShowing());
        answerPermissions(launcher, 3, PackageManager.PERMISSION_DENIED);

        assertMainStarted(launcher, Intent.ACTION_MAIN);
        // One denial is counted under this settings key; the default 0 makes a missing key fail
        // the check.
        assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("PERMISSION_DENIED_V1/count", 0));
    }

    @Test
    public void aDeepLinkReachesTheMainScreenAndALauncherStartOverALiveMainOnlyFinishes() {
        app.setWebAccessConfirmed(true);
        Uri link = Uri.parse("evlerio-reader://store/fiction/42078");
        // NEW_TASK is set on the incoming link so the test can check it is not copied: the main
        // intent must carry flags 0.
        Activity launcher = launch(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        Intent main = assertMainStarted(launcher, Intent.ACTION_VIEW);
        assertEquals(link, main.getData());
        assertEquals(0, main.getFlags());
        // Read with a true default, so the extra must be present and false.
        assertFalse(main.getBooleanExtra("ad_launch_cancelled", true));

        // With a live main activity, a later plain launcher start must finish at once without
        // starting anything.
        Robolectric.buildActivity(com.evlerio.hdreader.DkMainActivity.class).setup();
        Activity again = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(again.isFinishing());
        assertNull(StartFixture.nextStarted(again));

        // J6: a result that no payment flow waits for is ignored
        ((DkReaderActivity) again).onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
