package com.evlerio.reader.domain.miad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;

import com.evlerio.reader.TestReaderApp;
import com.evlerio.stub.AdServer;
import com.xiaomi.miui.ad.blocker.AdCellCache;
import com.xiaomi.miui.ad.blocker.ScheduleCache;
import com.xiaomi.miui.ad.click.AdCacheCleaner;
import com.xiaomi.miui.ad.click.FullScreenAdView;
import com.xiaomi.miui.ad.database.AdScheduleStore;
import com.xiaomi.miui.ad.database.AppInstallStore;
import com.xiaomi.miui.ad.device.AdSchedule;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The ad jobs J1-J12 of one process, in the order a user meets them. The ad SDK keeps process-wide
 * singletons (the first context, the first click listener, the 2-hour pre-cache throttle), so the
 * jobs run as one sequence and not as separate tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", application = TestReaderApp.class)
public class MiAdsJobsTest {
    /**
     * One stub server serves the whole sequence; it is started in setUp and stopped in tearDown.
     */
    private final AdServer server = new AdServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        // The address must be in place before the first broadcast brings the ad module up. It is
        // cleared after stopping so nothing later in the JVM reaches a dead server.
        System.setProperty("ad.server.url", server.start());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ad.server.url");
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds. Each round idles the main looper so
     * callbacks posted from background work run. A condition still false at the end fails the
     * test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * True only when a single post holds every part; parts spread over different posts do not
     * count.
     */
    private static boolean posted(List<String> posts, String... parts) {
        for (String post : posts) {
            boolean all = true;
            for (String part : parts) {
                all &= post.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Sends the broadcast as the system would and checks that the manifest routes it to the receiver. */
    private void broadcast(Intent intent, Class<?> receiver) {
        // The first matching receiver must be the expected class, so a manifest change that
        // reroutes the intent fails here and not later.
        assertEquals(receiver.getName(),
                app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A stored schedule counts as shown once its total show time is 1, the count J8 writes back.
     */
    private static boolean shownScheduleStored() {
        for (AdSchedule row : AdScheduleStore.getInstance().getAllSchedules()) {
            if (row.build().getTotalShowTime() == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adJobs() throws Exception {
        JSONObject fbs = new JSONObject().put("name", "Book One").put("category", "novel")
                .put("tag", "a,b").put("cp", "cp1");

        // J9 (download complete) brings up the ad module (J1); J10 and J11 reach it too.
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE), MiAdsDownloadCompleteReceiver.class);
        assertEquals(ClientInfo.Media.Evlerio, DeviceInfo.media);
        // 480 is the xxhdpi density set by the Config qualifiers.
        assertEquals(480, DeviceInfo.displayDensity);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")),
                MiAdsInstallCompleteReceiver.class);
        broadcast(new Intent("com.evlerio.reader.action.AD_INSTALL_START").setPackage(app.getPackageName()),
                MiAdsInstallStartReceiver.class);
        MiAdsManager mgr = MiAdsManager.getInstance();

        // J12: with ads loaded, the default download listener comes back.
        DownloadListener def = (url, agent, disposition, mime, length) -> { };
        assertSame(def, mgr.getDownloadListener(null, def, null));

        // J3, J3b: until a first schedule answer, the type is blocked and nothing is asked.
        assertFalse(mgr.prepareLocalAds("b1", fbs));
        assertFalse(mgr.hasLocalAds("b1", fbs));
        // Without a network, neither a schedule request nor a log line may be sent.
        assertTrue(server.getSchedulePosts().isEmpty() && server.getLogPosts().isEmpty());

        // J2: Wi-Fi comes up; the schedule is fetched, the picture stored, the cell cached.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must read as connected Wi-Fi before the broadcast, or the receiver
        // would not fetch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> AdCellCache.getInstance().hasCells());
        assertTrue(posted(server.getSchedulePosts(), "at=EvlerioFullScreenAd", "pi=Evlerio", "sv=8"));
        assertTrue(new File(app.getDir("ads", Context.MODE_PRIVATE), "EvlerioFullScreenAd/ad1.png").exists());

        // J3, J3b: now local ads exist; preparing logs the open and fetches the book's schedule.
        assertTrue(mgr.prepareLocalAds("b1", fbs));
        assertTrue(mgr.hasLocalAds("b1", fbs));
        await(() -> posted(server.getLogPosts(), "OPEN_WITH_LOCAL_AD"));
        await(() -> ScheduleCache.getInstance().getSchedule(AdCell.AdType.EvlerioFullScreenAd, "b1") != null);

        // J4: the ad view goes into the container, tagged with the book.
        FrameLayout container = new FrameLayout(app);
        // A placeholder child shows that the ad view replaces the container's content: the count
        // stays 1.
        container.addView(new FrameLayout(app));
        assertTrue(mgr.requestNormalAd("b1", fbs, container));
        assertEquals(1, container.getChildCount());
        FullScreenAdView view = (FullScreenAdView) container.getChildAt(0);
        assertEquals("b1", ((ClientInfo.BookInfo) view.getTag()).getBookId());

        // J5
        mgr.reportAdView(container);
        await(() -> posted(server.getLogPosts(), "=VIEW&", "=ad1&", "=s1&"));

        // J6: a tap inside the click area reaches the app's click listener.
        AtomicReference<String> clicked = new AtomicReference<>();
        mgr.setAdClickListener(clicked::set);
        // 360x640 dp at xxhdpi (3x) is 1080x1920 px. Laying the view out full size puts the tap at
        // 100,100 inside the click area.
        view.layout(0, 0, 1080, 1920);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // The landing URL is the stub server's base address plus "landing/ad1".
        assertEquals(System.getProperty("ad.server.url") + "landing/ad1", clicked.get());
        await(() -> posted(server.getLogPosts(), "=CLICK&", "=ad1&"));

        // J7
        mgr.trackClickSession(container, clicked.get());
        await(() -> posted(server.getLogPosts(), "e=LANDING_PAGE", "ai=ad1", "ci=" + view.getClickId(),
                "url=" + clicked.get()));

        // J8: an activity's end stops the module, which writes the schedules' show counts back.
        assertFalse(shownScheduleStored());
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertTrue(shownScheduleStored());
        new AdCacheCleaner().clear();

        // The server can switch ads off: its next answer blocks the type.
        server.setNoAds(true);
        // This call still answers true; only the server's next answer, awaited below, blocks the
        // type.
        assertTrue(mgr.prepareLocalAds("b2", fbs));
        await(() -> !mgr.hasLocalAds("b2", fbs));

        // A fiction schedule and an install row keep their fiction info (a long name gives non-text bytes).
        ClientInfo.FictionInfo fiction = ClientInfo.FictionInfo.newBuilder().setBookId("f1")
                .setBookName("x".repeat(200)).build();
        AdScheduleStore.getInstance().insertSchedule(new AdSchedule(
                com.xiaomi.miui.ad.proto.AdSchedule.Schedule.newBuilder().setAdType(AdCell.AdType.FictionBannerAd)
                        .setMedia(ClientInfo.Media.Fiction).setFictionInfo(fiction).build()));
        assertEquals(fiction, AdScheduleStore.getInstance().findSchedule(AdCell.AdType.FictionBannerAd, "f1")
                .build().getFictionInfo());
        // The store is used once before the raw insert below, which writes straight into its
        // appInstall table.
        AppInstallStore.getInstance().findByPackage("p1");
        ContentValues row = new ContentValues();
        row.put("packageName", "p1");
        row.put("event", "VIEW");
        row.put("adType", "FictionBannerAd");
        row.put("entranceInfo", fiction.toByteArray());
        // An empty adContent must not stop the row from being found.
        row.put("adContent", new byte[0]);
        SQLiteDatabase db = app.openOrCreateDatabase("appInstall", Context.MODE_PRIVATE, null);
        db.insert("appInstall", null, row);
        db.close();
        assertNotNull(AppInstallStore.getInstance().findByPackage("p1"));
    }
}
