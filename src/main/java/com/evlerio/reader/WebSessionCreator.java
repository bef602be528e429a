/*
 * Builds a WebSession that reports its events to the given callback.
 */
package com.evlerio.reader;

import com.evlerio.reader.common.webservices.WebSession;

public abstract interface WebSessionCreator {
	public abstract WebSession createWebSession(WebSessionCallback callback);
}
