/*
 * Drives the permission helpers through a bare DkActivity host under Robolectric. Each request is
 * answered by feeding grant codes to the host's onRequestPermissionsResult. Every callback appends
 * its name and outcome to one string, so both results and their order can be checked.
 */
package com.evlerio.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import com.evlerio.hdreader.R;
import com.evlerio.reader.DkActivity;
import com.evlerio.reader.DkApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * Empty subclass so Robolectric can build a real DkActivity to act as the requesting host.
     */
    public static class Host extends DkActivity {
    }

    private Host host;
    private final StringBuilder answers = new StringBuilder();

    private PermissionCallback recorder(final String name) {
        return new PermissionCallback() {
            @Override
            public void onSuccess() {
                answers.append(name).append(" ok;");
            }

            @Override
            public void onFail() {
                answers.append(name).append(" fail;");
            }
        };
    }

    /**
     * Answers the most recent system request with its own code and permissions; in the grant
     * array, 0 means granted and -1 denied.
     */
    private void answer(int... grants) {
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void eachWaitingCallerHearsTheGrantOnceAndTheGrantIsKept() {
        StoragePermissions storage = StoragePermissions.getInstance();
        storage.requestPermissions(host, recorder("a"));
        storage.addCallback(recorder("b"));
        // Storage asks for two permissions in one request, so the answer needs two grant codes.
        assertEquals(2, shadowOf(host).getLastRequestedPermission().requestedPermissions.length);
        answer(0, 0);
        // Callbacks fire in the order they joined: the requester first, then the one added while
        // waiting.
        assertEquals("a ok;b ok;", answers.toString());
        assertTrue(storage.isGranted());

        // Once granted, a new request succeeds at once with no answer fed in.
        storage.requestPermissions(host, recorder("c"));
        assertEquals("a ok;b ok;c ok;", answers.toString());
    }

    @Test
    public void aPartialOrCancelledAnswerFails() {
        SmsPermissions.getInstance().requestPermissions(host, recorder("a"));
        // One denial among three codes fails the whole request.
        answer(0, -1, 0);
        SmsPermissions.getInstance().requestPermissions(host, recorder("b"));
        // An empty grant array, as when the system request is cancelled, also fails.
        answer();
        assertEquals("a fail;b fail;", answers.toString());
    }

    @Test
    public void theCameraInCtaModeIsConfirmedInTheAppOnceAndThenKept() {
        DkApp app = DkApp.get();
        app.getSharedPreferences("app", 0).edit().putBoolean("cta_mode", true).commit();
        // The system grant already exists, so only the in-app dialog stands between the request
        // and success.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        CameraPermission.create(host).request(recorder("a"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.general__confirm_dialog__ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(app.isCameraPermissionConfirmed());

        CameraPermission.create(host).request(recorder("b"));
        // The latest dialog is still the first one, so a confirmed camera opens no second dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("a ok;b ok;", answers.toString());
    }

    @Test
    public void theCameraInCtaModeIsConfirmedInTheAppAfterTheSystemGrant() {
        DkApp.get().getSharedPreferences("app", 0).edit().putBoolean("cta_mode", true).commit();
        CameraPermission.create(host).request(recorder("a"));
        // The system grant alone calls no callback; success waits for the in-app confirmation that
        // follows.
        answer(0);
        assertEquals("", answers.toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.general__confirm_dialog__ok).performClick();
        assertEquals("a ok;", answers.toString());
        assertTrue(DkApp.get().isCameraPermissionConfirmed());
    }
}
