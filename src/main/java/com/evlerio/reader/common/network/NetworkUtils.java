/*
 * Reduces the device's current connection to one NetState by asking ConnectivityManager for the
 * active network. A connected active network counts as Wi-Fi when it is unmetered on API 16 and
 * later, or when any network named WIFI reports connected on older releases. Otherwise the
 * telephony network type is mapped to a 2G, 3G or 4G bucket. A missing connectivity service or an
 * active network that is not connected gives NONE.
 */
package com.evlerio.reader.common.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    @SuppressLint({"NewApi"})
    public static NetState getNetState(Context context) {
        NetState state = NetState.NONE;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return state;
        }
        NetworkInfo activeinfo = connectivityManager.getActiveNetworkInfo();
        if ((activeinfo != null) && (activeinfo.isConnected())) {
            boolean isWifi = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On API 16 and later, Wi-Fi here means unmetered. An unmetered non-Wi-Fi link is
                // therefore reported as Wifi, and a metered Wi-Fi hotspot goes on to the telephony
                // mapping.
                isWifi = !connectivityManager.isActiveNetworkMetered();
            } else {
                isWifi = isWifiConnected(context);
            }
            if (isWifi) {
                state = NetState.Wifi;
            } else {
                // The mobile generation comes from the telephony radio type, not from the active
                // NetworkInfo.
                state = mapNetworkType(((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkType());
            }
        }

        return state;
    }

    private static boolean isWifiConnected(Context context) {
        boolean isWifi = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Scans every known network, not only the active one; the first connected network
            // typed WIFI ends the loop.
            NetworkInfo[] networkinfos = connectivityManager.getAllNetworkInfo();
            if (networkinfos != null) {
                for (int i = 0; i < networkinfos.length; i++) {
                    // The match is an exact, case-sensitive comparison with the type name string.
                    if (networkinfos[i].getTypeName().equals("WIFI"))
                        if (networkinfos[i].isConnected()) {
                            isWifi = true;
                            break;
                        }
                }
            }
        }

        return isWifi;
    }

    /**
     * Example: NETWORK_TYPE_LTE gives MN4G, HSPAP gives MN3G and EDGE gives MN2G. Any type not
     * listed, such as UNKNOWN, falls to the default and stays NONE.
     */
    private static NetState mapNetworkType(int networkType) {
        NetState state = NetState.NONE;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                state = NetState.MN4G;

                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                state = NetState.MN3G;

                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                state = NetState.MN2G;

                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                break;
        }

        return state;
    }

    /**
     * NONE means no connected active network, or a mobile type that mapNetworkType cannot place in a
     * generation.
     */
    public enum NetState {
        NONE,
        Wifi,
        MN2G,
        MN3G,
        MN4G
    }
}
