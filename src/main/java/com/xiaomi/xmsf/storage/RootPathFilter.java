/*
 * Selects work items whose root path equals the given path exactly, compared with String.equals.
 * getWorkItemByRootPath uses it to find an item to reuse.
 */
package com.xiaomi.xmsf.storage;

import com.xiaomi.xmsf.common.IFilter;

class RootPathFilter implements IFilter {
	
	final DirectoryStructSyncManager syncManager;
	final String rootPath;
	
	RootPathFilter(DirectoryStructSyncManager syncManager, String rootPath) {
		this.syncManager = syncManager;
		this.rootPath = rootPath;
	}

	@Override
	public boolean filter(Object taskItem) {
		// Any object that is not a SyncDirectoryStructTaskItem throws ClassCastException here.
		return filter((SyncDirectoryStructTaskItem) taskItem);
	}

	public boolean filter(SyncDirectoryStructTaskItem taskItem) {
		return taskItem.getRootPath().equals(this.rootPath);
	}
}
