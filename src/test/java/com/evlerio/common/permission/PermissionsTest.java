package com.evlerio.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evlerio.reader.DkActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.evlerio.reader.TestReaderApp.class)
public class PermissionsTest {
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
        assertEquals(2, shadowOf(host).getLastRequestedPermission().requestedPermissions.length);
        answer(0, 0);
        assertEquals("a ok;b ok;", answers.toString());
        assertTrue(storage.isGranted());

        storage.requestPermissions(host, recorder("c"));
        assertEquals("a ok;b ok;c ok;", answers.toString());
    }

    @Test
    public void aPartialOrCancelledAnswerFails() {
        SmsPermissions.getInstance().requestPermissions(host, recorder("a"));
        answer(0, -1, 0);
        SmsPermissions.getInstance().requestPermissions(host, recorder("b"));
        answer();
        assertEquals("a fail;b fail;", answers.toString());
    }
}
