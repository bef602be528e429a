/*
 * Fills two static strings once at start-up. Each lookup is wrapped, so any RuntimeException, such
 * as a refused permission, leaves an empty string instead of crashing. A null reply is turned into
 * empty text as well.
 */
package com.xiaomi.payment.data;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device identifiers that some carrier channels send with an order; empty when the device does not
 * give them.
 */
public class Client {
    /**
     * These are public and mutable; they stay empty if init never ran.
     */
    public static String IMEI = "";
    public static String MAC = "";

    public static void init(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
        } catch (RuntimeException e) {
            IMEI = null;
        }
        if (IMEI == null) {
            IMEI = "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            MAC = wm.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            MAC = null;
        }
        if (MAC == null) {
            MAC = "";
        }
    }
}
