/*
 * Exercises the notification toolbar service under Robolectric against a local stub of the app web
 * API, whose address is put into the "evlerio.server.url" system property for the whole class. One
 * test runs under the default application and expects a refresh to post nothing. The other runs
 * under TestReaderApp and binds the service into the application so the main activity reaches it.
 * It then checks the posted toolbar's two hot words, its ongoing flag and the query sent for them,
 * a redraw after privacy consent, and the toolbar's removal once the preference turns it off.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.evlerio.hdreader.R;
import com.evlerio.stub.AppApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ToolServiceTest {
    /**
     * Started once per class, so its received list is not reset between the two tests.
     */
    private static AppApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppApiServer();
        // start() returns the address the stub listens on; it is published before any test builds
        // the service.
        System.setProperty("evlerio.server.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("evlerio.server.url");
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so posted
     * work runs; on timeout it returns quietly and leaves the failure to the caller's assertion.
     */
    private static void waitFor(NotificationManager manager) throws InterruptedException {
        for (int i = 0; i < 500 && manager.getActiveNotifications().length == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theHdBuildShowsNoToolbar() {
        // Under the default application a refresh must leave no notification at all, not even a
        // cancelled one.
        ToolService service = Robolectric.buildService(ToolService.class).create().get();
        ((ToolService.ToolBinder) service.onBind(null)).refresh();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    @Config(application = TestReaderApp.class)
    public void theToolbarShowsTwoHotWordsOfTheStoreIsRedrawnOnConsentAndGoesWhenTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ToolService service = Robolectric.buildService(ToolService.class).create().get();
        // Binding to ToolService from the app now hands back this instance's binder, so the
        // activity set up next talks to the service created above instead of a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ToolService.class), service.onBind(null));
        Robolectric.buildActivity(DkMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(manager);
        // The toolbar's RemoteViews are inflated into a throwaway FrameLayout so the two hot-word
        // TextViews can be read.
        Notification notification = shadowOf(manager).getNotification(100000);
        View toolbar = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("三体", ((TextView) toolbar.findViewById(R.id.general__notification_toolbar__first_hotword)).getText().toString());
        assertEquals("平凡的世界", ((TextView) toolbar.findViewById(R.id.general__notification_toolbar__second_hotword)).getText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The first recorded hot-words request must carry exactly the query "type=2".
        assertEquals("type=2", server.received("store/hotwords").get(0).query);

        // Clearing first means the single notification counted after agree() comes from the redraw
        // that consent triggers, not from the first post.
        manager.cancelAll();
        PrivacyManager.get().agree();
        waitFor(manager);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // commit() writes synchronously, so the refresh on the next line already sees
        // toolbar_enabled as false; the count is checked without waiting, so the notification must
        // be gone when refresh returns.
        app.getSharedPreferences("personal_prefs", 0).edit().putBoolean("toolbar_enabled", false).commit();
        ((ToolService.ToolBinder) service.onBind(null)).refresh();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
