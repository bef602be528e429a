/*
 * Drives the NetworkMonitor singleton through Robolectric's shadow ConnectivityManager. Each state
 * is set on the shadow and announced with a CONNECTIVITY_ACTION broadcast, and the main looper is
 * then idled so the monitor's receiver runs. The test checks that a listener registered twice is
 * called once per change and that removing it stops the calls. It also checks that the connected,
 * Wi-Fi and mobile queries, the local address and the 4G net state follow the shadows.
 */
package com.evlerio.reader.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    @Test
    public void listenersHearEachConnectivityChangeAndSeeTheNewNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkMonitor monitor = NetworkMonitor.get();
        final List<NetworkMonitor> heard = new ArrayList<>();
        NetworkListener listener = new NetworkListener() {
            @Override
            public void onNetworkChanged(NetworkMonitor m) {
                heard.add(m);
            }
        };
        monitor.addListener(listener);
        // The second add must not double the calls: after one broadcast, heard holds exactly one
        // entry.
        monitor.addListener(listener);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadowed Wi-Fi address is expected back unchanged from getLocalIpAddress below.
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setInetAddress(
                java.net.InetAddress.getByName("192.168.1.23"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertSame(monitor, heard.get(0));
        assertTrue(monitor.isConnected() && monitor.isWifi() && !monitor.isMobile());
        assertEquals("192.168.1.23", monitor.getLocalIpAddress().getHostAddress());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Setting LTE on both the network info and the telephony shadow is what lets
        // NetworkUtils.getNetState report MN4G.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Removed before the second broadcast, so heard stays at one entry while the monitor
        // itself still switches to mobile.
        monitor.removeListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertTrue(monitor.isMobile() && !monitor.isWifi());
        assertEquals(NetworkUtils.NetState.MN4G, NetworkUtils.getNetState(app));

        // No broadcast follows, so the three queries are expected to read the current network info
        // when called; all three must be false at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(monitor.isConnected() || monitor.isMobile() || monitor.isWifi());
    }
}
