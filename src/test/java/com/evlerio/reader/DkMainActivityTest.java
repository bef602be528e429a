/*
 * Starts the HD main activity from the state StartFixture.freshProcess prepares and checks what
 * setup leaves behind: 200 dpi resources, a MainFrameView as the content root, the alive flag, a
 * started ToolService and no new-policy dialog. After destroy, the alive flag must be cleared and
 * one service connection unbound. A second test sets the privacy-agreement flag first, then checks
 * that confirming the new-policy dialog dismisses it, stores policy version 1 and clears the flag.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.ViewGroup;
import com.evlerio.hdreader.R;
import com.evlerio.reader.ui.MainFrameView;
import com.evlerio.reader.ui.welcome.NewPrivacyPolicyDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J5: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DkMainActivityTest {
    @Before
    public void setUp() throws Exception {
        // Each test begins from the state StartFixture.freshProcess prepares.
        StartFixture.freshProcess();
    }

    @Test
    public void theMainScreenIsScaledForHdBindsTheToolbarServiceAndLivesUntilDestroyed() {
        ActivityController<com.evlerio.hdreader.DkMainActivity> controller =
                Robolectric.buildActivity(com.evlerio.hdreader.DkMainActivity.class).setup();
        Activity main = controller.get();

        // Setup must leave the activity's resources at 200 dpi, the HD scaling the test name
        // refers to.
        assertEquals(200, main.getResources().getDisplayMetrics().densityDpi);
        assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof MainFrameView);
        assertTrue(DkMainActivity.isAlive());
        assertEquals(new ComponentName(main, ToolService.class), shadowOf(main).getNextStartedService().getComponent());
        // Without the re-consent flag, no new-policy dialog may appear; the check accepts another
        // dialog or none at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewPrivacyPolicyDialog);

        controller.pause().stop().destroy();
        assertFalse(DkMainActivity.isAlive());
        // Exactly one unbound connection shows that destroy released the service binding made
        // during setup.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void aDueReConsentShowsTheNewPolicyAndConfirmStoresVersionOne() {
        ReaderEnv.get().setShouldShowPrivacyAgreement(true);
        Robolectric.buildActivity(com.evlerio.hdreader.DkMainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewPrivacyPolicyDialog && dialog.isShowing());
        dialog.findViewById(R.id.welcome__new_privacy_policy_view__confirm).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, ReaderEnv.get().getLastPrivacyPolicyVersion());
        assertFalse(ReaderEnv.get().shouldShowPrivacyAgreement());
    }
}
