/*
 * Contract supplying a server URL and app key; trackEvent accepts several.
 */
package com.xiaomi.miui.ad.task;

public interface AdServerConfig {
    public String getServerUrl();

    public String getAppKey();
}
