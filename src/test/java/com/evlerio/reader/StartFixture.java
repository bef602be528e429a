package com.evlerio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.evlerio.common.permission.PhoneAccountPermissions;
import com.evlerio.common.permission.PhoneStorageAccountPermissions;
import com.evlerio.common.permission.PhoneStoragePermissions;
import com.evlerio.stub.AppApiServer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** The app as a fresh process sees it: the app web API stand-in, and no singletons of an earlier test. */
final class StartFixture {
    private StartFixture() {
    }

    /**
     * The URL property is set before any app code reads it.
     */
    static AppApiServer startServer() throws Exception {
        AppApiServer server = new AppApiServer();
        System.setProperty("evlerio.server.url", server.start());
        return server;
    }

    static void stopServer(AppApiServer server) {
        server.stop();
        // Cleared so a later test class does not reach a stopped server.
        System.clearProperty("evlerio.server.url");
    }

    /** Robolectric keeps static fields between tests; a process start would begin without them. */
    static void freshProcess() throws Exception {
        // These fields are private, so reflection is used to clear them.
        for (Class<?> cls : new Class<?>[] {PhoneStorageAccountPermissions.class, PhoneStoragePermissions.class,
                PhoneAccountPermissions.class}) {
            set(cls, "instance", null);
        }
        set(DkMainActivity.class, "aliveCount", 0);
        // The old instance is dropped first, so startup builds a new one from the stored prefs.
        PrivacyManager.instance = null;
        PrivacyManager.startup(DkApp.get());
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for background work (sessions, the stand-in) while the main looper runs. */
    static <T> T await(Callable<T> done) throws Exception {
        // Waits at most 250 × 20 ms, about 5 s, then fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.call();
            // Both null and FALSE count as not done yet; any other value is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static List<AppApiServer.Request> awaitRequests(AppApiServer server, String path) throws Exception {
        // Yields null until the first request to the path arrives, then all requests so far.
        return await(() -> server.received(path).isEmpty() ? null : server.received(path));
    }

    /** The next activity the activity started itself (the system's permission request intent skipped). */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        // Intents with no component, such as the permission request, are skipped; null means
        // nothing else was started.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && intent.getComponent() == null) {
            // the permission request
        }
        return intent;
    }
}
