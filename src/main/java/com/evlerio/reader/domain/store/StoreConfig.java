/*
 * Session settings shared by store sessions, which log under the tag "store".
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.WebSessionConfig;

public class StoreConfig {
    public static final WebSessionConfig SESSION_CONFIG = new WebSessionConfig.Builder().setTag("store").build();
}
