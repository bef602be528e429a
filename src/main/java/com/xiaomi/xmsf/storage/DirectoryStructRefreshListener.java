/*
 * Manager-wide listener, added in the manager's constructor, that turns each successful sync work
 * item into an onRefreshed call on every directory-struct listener. The other callbacks keep the
 * base class behavior.
 */
package com.xiaomi.xmsf.storage;

import com.xiaomi.xmsf.common.AsyncWorkItem;
import com.xiaomi.xmsf.common.AsyncWorkProgressListenerBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DirectoryStructRefreshListener extends AsyncWorkProgressListenerBase {
	
	final DirectoryStructSyncManager syncManager;

	DirectoryStructRefreshListener(DirectoryStructSyncManager syncManager) {
		this.syncManager = syncManager;
	}
	
	@Override
	public void onSucceeded(AsyncWorkItem workItem) {
		this.onSucceeded((SyncDirectoryStructTaskItem) workItem);
	}
	
	public void onSucceeded(SyncDirectoryStructTaskItem dirTaskItem) {
		// The list is copied under the manager's lock and the listeners are notified outside it,
		// as the proxy does for quota changes.
		List addedListenerList = new LinkedList();
		synchronized (syncManager) {
			addedListenerList.addAll(syncManager.mDirectoryStructChangedListeners);
		}
		Iterator iter = addedListenerList.iterator();
		while (iter.hasNext()) {
			DirectoryStructSyncManager.IDirectoryStructChangedListener listener = (DirectoryStructSyncManager.IDirectoryStructChangedListener) iter.next();
			listener.onRefreshed(syncManager);
		}
	}
}
