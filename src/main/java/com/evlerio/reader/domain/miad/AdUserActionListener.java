/*
 * Callback through which the ad component asks the host app to show a toast.
 */
package com.evlerio.reader.domain.miad;

public interface AdUserActionListener {
	public void showToast(String toast);
}
