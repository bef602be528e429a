package com.evlerio.reader.common.network;

/**
 * NONE means no connected active network, or a mobile type that mapMobileType cannot place in a
 * generation.
 */
public enum NetworkUtils$NetState {
    NONE,
    Wifi,
    MN2G,
    MN3G,
    MN4G
}
