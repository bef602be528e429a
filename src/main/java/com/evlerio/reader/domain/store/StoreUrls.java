/*
 * Builds page addresses from the base URL held by DkServerConfig, reading it on each call rather
 * than caching it here.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.evlerio.DkServerConfig;

/**
 * Addresses of the pages the app web API serves.
 */
public class StoreUrls {
    private static final StoreUrls instance = new StoreUrls();

    public static StoreUrls get() {
        return instance;
    }

    /**
     * The base URL ends with a slash, so the result is the base URL followed directly by
     * agreement.html.
     */
    public String getUserAgreementUrl() {
        return DkServerConfig.get().getBaseUrl() + "agreement.html";
    }

    public String getPrivacyPolicyUrl() {
        return DkServerConfig.get().getBaseUrl() + "privacy.html";
    }
}
