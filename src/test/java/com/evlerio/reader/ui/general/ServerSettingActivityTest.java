package com.evlerio.reader.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import com.evlerio.reader.ReaderEnv;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {
    private Activity open(String uri) {
        Activity activity = Robolectric.buildActivity(com.evlerio.hdreader.ui.general.ServerSettingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SharedPreferences serverPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE);
    }

    @Test
    public void savesTheNamedServerAndDropsTheOldListCaches() throws Exception {
        // One cache in the database directory and one in the external files directory; both are
        // created here so their removal can be observed.
        File[] caches = {
                new File(ReaderEnv.get().getDatabaseDirectory(), "ImportantListCaches.db"),
                new File(ReaderEnv.get().getExternalFilesDirectory(), "ImportantListCaches.db") };
        for (File cache : caches) {
            cache.getParentFile().mkdirs();
            assertTrue(cache.createNewFile());
        }

        // The server and url query parameters are expected to land in the preferences as name and
        // base_url, with the toast naming the chosen server.
        Activity activity = open("evlerio-server://set?server=local&url=http://127.0.0.1:8123/");

        assertEquals("当前使用 local,请停止程序后重新启动~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A dialog was shown during the change, and it must be closed by the time the activity
        // finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(caches[0].exists());
        assertFalse(caches[1].exists());
        assertEquals("local", serverPrefs().getString("name", null));
        assertEquals("http://127.0.0.1:8123/", serverPrefs().getString("base_url", null));
    }

    @Test
    public void aUriWithoutServerOnlyCloses() {
        // Without a server parameter the url is ignored: no toast and no stored name, just a
        // finish with the dialog closed.
        Activity activity = open("evlerio-server://set?url=http://127.0.0.1:8123/");

        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(serverPrefs().getString("name", null));
    }
}
