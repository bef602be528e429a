/*
 * Persistence view handed to each sync task, forwarding every call to the manager's real store.
 * Only updateStorageQuota adds behavior: after writing the quota it calls onStorageQuotaChanged on
 * every registered directory-struct listener. That way quota changes made by a running task reach
 * the manager's listeners.
 */
package com.xiaomi.xmsf.storage;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DirectoryStructPersistentProxy implements IMiCloudDirectoryStructPersistent {
	
	final DirectoryStructSyncManager syncManager;

	DirectoryStructPersistentProxy(DirectoryStructSyncManager syncManager) {
		this.syncManager = syncManager;
	}

	@Override
	public MiCloudQuota queryStorageQuota() {
		return this.syncManager.mDirectoryStructPersistent.queryStorageQuota();
	}

	@Override
	public void updateStorageQuota(MiCloudQuota quota) {
		this.syncManager.mDirectoryStructPersistent.updateStorageQuota(quota);
		// The listener list is copied while holding the manager's monitor, the same lock that add
		// and remove use. The callbacks then run on the copy after the lock is released, so a
		// listener can register or unregister during its callback without disturbing this loop.
		List addedListenerList = new LinkedList();
		synchronized (this.syncManager) {
			addedListenerList.addAll(this.syncManager.mDirectoryStructChangedListeners);
		}
		Iterator iter = addedListenerList.iterator();
		while (iter.hasNext()) {
			DirectoryStructSyncManager.IDirectoryStructChangedListener listener = (DirectoryStructSyncManager.IDirectoryStructChangedListener) iter.next();
			listener.onStorageQuotaChanged(this.syncManager);
		}
	}

	@Override
	public MiCloudItemInfo queryItem(String relatedPath) {		
		return this.syncManager.mDirectoryStructPersistent.queryItem(relatedPath);
	}

	@Override
	public Collection queryItems(String relatedParentPath) {
		return this.syncManager.mDirectoryStructPersistent.queryItems(relatedParentPath);
	}

	@Override
	public void saveItem(MiCloudItemInfo item) {
		this.syncManager.mDirectoryStructPersistent.saveItem(item);
	}

	@Override
	public void replaceWithItems(String relatedParentPath, Collection items) {
		this.syncManager.mDirectoryStructPersistent.replaceWithItems(relatedParentPath, items);
	}

	@Override
	public void removeItems(String relatedParentPath) {
		this.syncManager.mDirectoryStructPersistent.removeItems(relatedParentPath);
	}
	
	@Override
	public void removeItems(Collection items) {
		this.syncManager.mDirectoryStructPersistent.removeItems(items);
	}
}
