/*
 * Connection kinds: Wi-Fi, three mobile generations, or no network.
 */
package com.xiaomi.miui.ad.stats;

public enum NetworkType {
    WIFI,
    MN2G,
    MN3G,
    MN4G,
    NONE;

}
