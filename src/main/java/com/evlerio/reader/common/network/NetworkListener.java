/*
 * Callback told of a network change, given the monitor that saw it.
 */
package com.evlerio.reader.common.network;

public interface NetworkListener {
    void onNetworkChanged(NetworkMonitor monitor);
}
