/*
 * Calls onHandleIntent directly on a created DkTtsNotificationService and checks which activity,
 * if any, it starts from the application.
 */
package com.evlerio.reader.domain.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.evlerio.reader.DkApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DkTtsNotificationServiceTest {
    @Test
    public void aTapOnTheTtsNotificationOpensTheMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        DkTtsNotificationService service = Robolectric.buildService(DkTtsNotificationService.class).create().get();
        // The TTS action must start the app's main activity class with the SHOW_TTS action and
        // FLAG_ACTIVITY_NEW_TASK, the flag a start from a non-activity context needs.
        service.onHandleIntent(new Intent("com.evlerio.reader.domain.downloadcenter.TTS"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DkApp.get().getMainActivityClass().getName(), started.getComponent().getClassName());
        assertEquals("com.evlerio.reader.actions.SHOW_TTS", started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any other action starts nothing, so the next started activity is null.
        service.onHandleIntent(new Intent("other"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
