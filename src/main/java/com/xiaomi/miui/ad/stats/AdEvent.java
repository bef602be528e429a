/*
 * Ad lifecycle events, from view and click through app download, install, notification and landing
 * page.
 */
package com.xiaomi.miui.ad.stats;

public enum AdEvent {
    VIEW,
    CLICK,
    APP_START_DOWNLOAD,
    APP_DOWNLOAD_SUCCESS,
    APP_INSTALL_START,
    APP_INSTALL_START_FROM_NOTIFICATION,
    APP_INSTALL_SUCCESS,
    APP_INSTALL_FAIL,
    SHOW_NOTIFICATION,
    APP_DOWNLOAD_FAIL,
    OPEN_WITH_LOCAL_AD,
    OPEN_WITHOUT_LOCAL_AD,
    LANDING_PAGE;
}
