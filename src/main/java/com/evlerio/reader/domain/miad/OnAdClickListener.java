/*
 * Receives the URL of a clicked ad; the manager relays these to its own listener.
 */
package com.evlerio.reader.domain.miad;

public interface OnAdClickListener{
	void onAdClick(String url);
}
