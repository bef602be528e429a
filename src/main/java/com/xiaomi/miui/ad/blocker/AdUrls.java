/*
 * Builds the schedule and log endpoint URLs from a base read from the "ad.server.url" system
 * property on each call, with a built-in default.
 */
package com.xiaomi.miui.ad.blocker;

public class AdUrls {
    private static AdUrls instance = new AdUrls();

    public static synchronized AdUrls getInstance() {
        return instance;
    }

    private AdUrls() {
    }

    public String getScheduleUrl() {
        return getBaseUrl() + "schedule";
    }

    public String getLogUrl() {
        return getBaseUrl() + "log";
    }

    /**
     * Paths are appended with no separator, so a base set through the property must end with a
     * slash.
     */
    private String getBaseUrl() {
        return System.getProperty("ad.server.url", "https://api.ad-service.example/");
    }

}
