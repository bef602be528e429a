/*
 * Keeps one process-wide broadcast receiver that, once created by init on the main thread,
 * registers itself for connectivity-change broadcasts and passes each one to every registered
 * listener. Each listener gets the monitor itself, so it can query the current state. State is
 * computed on demand for each query, not cached. Connectedness comes from the active network info,
 * while the Wi-Fi versus mobile split comes from NetworkUtils.getNetState. Listeners sit in a
 * copy-on-write list, so they can be added or removed while a notification is iterating.
 */
package com.evlerio.reader.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor extends BroadcastReceiver {
    private static NetworkMonitor sInstance = null;

    private final Context context;

    /**
     * Raw-typed list of NetworkListener objects; addIfAbsent keeps each listener at most once, and
     * notifyListeners casts it back to that element type.
     */
    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    private final ConnectivityManager connectivityManager;

    protected NetworkMonitor(Context context) {
        this.context = context;

        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert this.connectivityManager != null;

        // Registration happens in the constructor, so onReceive can start firing as soon as init
        // has created the instance.
        this.context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are ignored; listeners re-query connectivity through the monitor
        // they receive.
        notifyListeners();
    }

    public boolean isWifi() {
        return this.isWifiNetwork();
    }

    public boolean isConnected() {
        return this.isActiveNetworkConnected();
    }

    public boolean isMobile() {
        return this.isMobileNetwork();
    }

    /**
     * Returns the Wi-Fi interface's IPv4 address, or null when there is no Wi-Fi service, no
     * connection info, no assigned address, or the conversion throws.
     */
    public InetAddress getLocalIpAddress() {
        InetAddress address = null;

        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                int ipAddress = connectionInfo.getIpAddress();
                // A zero address means none is assigned, so the result stays null.
                if (ipAddress != 0) {
                    // Example: an ipAddress of 0x0100A8C0 yields the bytes C0, A8, 00, 01, which
                    // is 192.168.0.1. Each byte is masked with 0xff, so the sign-extending shift
                    // of the top byte does no harm.
                    try {
                        // getIpAddress() liefert die IPv4-Adresse mit dem niedrigsten Byte zuerst
                        address = InetAddress.getByAddress(
                                new byte[]{(byte) (ipAddress & 0xff), (byte) (ipAddress >> 8 & 0xff),
                                        (byte) (ipAddress >> 16 & 0xff), (byte) (ipAddress >> 24 & 0xff)});
                    } catch (Throwable e) {
                    }
                }
            }
        }

        return address;
    }

    public static void init(Context context) {
        // Must be called exactly once, on the main thread, before any get call; the
        // asserts only check this when assertions are enabled.
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        assert sInstance == null;
        sInstance = new NetworkMonitor(context);
    }

    public static NetworkMonitor get() {
        // With assertions disabled, this returns null if init has not run.
        assert sInstance != null;
        return sInstance;
    }

    /**
     * Null listeners are ignored, and adding the same listener twice keeps a single entry.
     */
    public void addListener(NetworkListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private boolean isMobileNetwork() {
        NetworkUtils.NetState netState = NetworkUtils.getNetState(this.context);
        // A connected mobile link whose type maps to NONE counts as neither mobile nor Wi-Fi.
        return (netState != NetworkUtils.NetState.Wifi) && (netState != NetworkUtils.NetState.NONE);
    }

    private boolean isWifiNetwork() {
        return NetworkUtils.getNetState(this.context) == NetworkUtils.NetState.Wifi;
    }

    private boolean isActiveNetworkConnected() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // All three checks must pass; a network that is available but not yet connected reports
        // false.
        return (activeNetworkInfo != null) && (activeNetworkInfo.isAvailable()) && (activeNetworkInfo.isConnected());
    }

    private void notifyListeners() {
        for (NetworkListener listener : (CopyOnWriteArrayList<NetworkListener>) this.listeners) {
            assert listener != null;

            // Listeners run one after another on the thread that delivers the broadcast, which is
            // the main thread for a receiver registered without a handler.
            listener.onNetworkChanged(this);
        }
    }
}
