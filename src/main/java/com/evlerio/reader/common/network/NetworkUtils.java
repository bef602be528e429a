package com.evlerio.reader.common.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Classifies the active connection as none, Wifi, or a 2G/3G/4G mobile generation.
 */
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
            // From API 16 an unmetered active network is treated as Wifi, so an unmetered Ethernet
            // or tethered link also reports Wifi.
            if (Build.VERSION.SDK_INT >= 16) {
                isWifi = !connectivityManager.isActiveNetworkMetered();
            } else {
                isWifi = isWifiConnected(context);
            }
            if (isWifi) {
                state = NetState.Wifi;
            } else {
                // Assumes the telephony service exists; a null result here would throw.
                int type = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkType();
                state = mapNetworkType(type);
            }
        }

        return state;
    }

    private static boolean isWifiConnected(Context context) {
        boolean isWifi = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkinfos = connectivityManager.getAllNetworkInfo();
            if (networkinfos != null) {
                for (int i = 0; i < networkinfos.length; i++) {
                    // Matches the legacy type name exactly, and stops at the first connected Wi-Fi
                    // entry.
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
     * Groups TelephonyManager network type codes by generation; unknown or new codes fall through
     * to NONE.
     */
    private static NetState mapNetworkType(int networkType) {
        NetState state = NetState.NONE;

        switch (networkType) {
            case 13:
                state = NetState.MN4G;

                break;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                state = NetState.MN3G;

                break;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                state = NetState.MN2G;

                break;
            case 0:
            default:
                break;
        }

        return state;
    }

    /**
     * NONE means no connected active network, or a mobile type that mapMobileType cannot place in a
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
