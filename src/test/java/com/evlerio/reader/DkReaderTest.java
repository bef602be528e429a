/*
 * Checks the application object Robolectric builds: it is the HD subclass, returned by DkApp.get,
 * and its environment, tool manager and network monitor are set up and ready. The test then plants
 * a crash log, sets an active Wi-Fi network and installs a recording default handler before a
 * freshProcess restart. Start-up must then upload the log to the server's stats/crash path and
 * delete the file. It must also install a crash handler that writes to the crash log and still
 * calls the handler it replaced.
 */
package com.evlerio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.evlerio.hdreader.DkReaderHd;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.stub.AppApiServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J1: the application chain and its start-up wiring, with the crash logs kept while consent is missing. */
@RunWith(RobolectricTestRunner.class)
public class DkReaderTest {
    private static AppApiServer server;
    /**
     * Captured per test instance, so restoreHandler can put back the default handler that the app
     * replaces during the test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StartFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartFixture.stopServer(server);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void startUpWiresTheAppAndWithoutConsentCrashesAreLoggedThenUploaded() throws Exception {
        DkApp app = (DkApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DkReaderHd);
        assertSame(app, DkApp.get());
        assertNotNull(ReaderEnv.get());
        assertNotNull(ToolManager.get());
        assertNotNull(NetworkMonitor.get());
        assertTrue(app.isReady());

        File crash = new File(app.getDiagnosticDirectory(), "crash.log");
        // A stack trace left from an earlier run; its first line must reappear in the report's cs
        // field.
        Files.write(crash.toPath(), "java.lang.IllegalStateException: boom\n\tat x.y(Z.java:1)\n".getBytes(StandardCharsets.UTF_8));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to connected Wi-Fi before the restart, so start-up sees a
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A one-slot array lets the lambda record the exception, because a lambda cannot assign a
        // captured local variable.
        final Throwable[] chained = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> chained[0] = ex);

        StartFixture.freshProcess();

        // The request body is a JSON array whose first element is the report for the planted log.
        JSONObject report = new JSONArray(StartFixture.awaitRequests(server, "stats/crash").get(0).body).getJSONObject(0);
        for (String key : new String[] {"pt", "av", "dv", "ch", "cs", "ts"}) {
            assertTrue(key, report.has(key));
        }
        assertTrue(report.getString("cs").startsWith("java.lang.IllegalStateException: boom"));
        // The file's removal is awaited rather than checked at once.
        StartFixture.await(() -> !crash.exists());

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        RuntimeException ex = new RuntimeException("second crash");
        // Calls the installed handler directly, as the runtime would on an uncaught exception; it
        // must pass the same exception on to the recording handler and write it to the crash log.
        handler.uncaughtException(Thread.currentThread(), ex);
        assertSame(ex, chained[0]);
        assertTrue(new String(Files.readAllBytes(app.getLogFile("crash").toPath()), StandardCharsets.UTF_8).contains("second crash"));
    }
}
