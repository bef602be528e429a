/*
 * Runs directory-structure sync tasks for one account and namespace, keyed by root path, and keeps
 * a list of listeners told about quota, item and refresh changes. startSync reuses the work item
 * the base class already holds for the same root path, or else builds a new one. The
 * createWorkObject hook pairs each item with a task that is given the persistence proxy. Local
 * adds and cloud deletions update the store and the quota under this object's monitor, then notify
 * a copy of the listener list outside that lock. The same monitor guards the listener list and the
 * store calls the manager makes itself.
 */
package com.xiaomi.xmsf.storage;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.xmsf.common.AsyncWorkItem;
import com.xiaomi.xmsf.common.AsyncWorkNullPersistent;
import com.xiaomi.xmsf.common.IAsyncWork;
import com.xiaomi.xmsf.common.IFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class DirectoryStructSyncManager extends MiCloudFileSystemTasksManager {
	
	/**
	 * Real store behind the proxy. The manager's own methods call it directly, so their quota
	 * writes do not fire onStorageQuotaChanged.
	 */
	final IMiCloudDirectoryStructPersistent mDirectoryStructPersistent;
	private final IMiCloudDirectoryStructPersistent mDirectoryStructPersistentProxy
			= new DirectoryStructPersistentProxy(this);
	
	/**
	 * Guarded by this object's monitor. It holds no nulls or duplicates, because
	 * addDirectoryStructChangedListener checks for both.
	 */
	final List mDirectoryStructChangedListeners = new LinkedList();

	public interface IDirectoryStructChangedListener {

		public abstract void onStorageQuotaChanged(
				DirectoryStructSyncManager dirSyncManager);

		public abstract void onItemAdded(DirectoryStructSyncManager dirSyncManager,
				MiCloudItemInfo itemInfo);

		public abstract void onItemDeleted(DirectoryStructSyncManager dirSyncManager,
				MiCloudItemInfo itemInfo);
		
		public abstract void onRefreshed(DirectoryStructSyncManager dirSyncManager);
	}

	public DirectoryStructSyncManager(Context context, String miAccountId, String namespace, IMiCloudDirectoryStructPersistent directoryStructPersistent, ThreadPoolExecutor threadPool) {
		// Work items are given an AsyncWorkNullPersistent as their work persistence, not a store
		// supplied by the caller.
		super(context, miAccountId, namespace, new AsyncWorkNullPersistent(), threadPool);
		this.mDirectoryStructPersistent = directoryStructPersistent;
		// Registered once for all work items, so every successful sync fires onRefreshed.
		addProgressListener(new DirectoryStructRefreshListener(this));
	}
	
	public void addDirectoryStructChangedListener(IDirectoryStructChangedListener listener) {
		synchronized (this) {
			if (listener != null && !mDirectoryStructChangedListeners.contains(listener)) {
				mDirectoryStructChangedListeners.add(listener);
			}
		}
	}
	
	public void removeDirectoryStructChangedListener(IDirectoryStructChangedListener listener) {
		synchronized (this) {
			if (listener != null) {
				mDirectoryStructChangedListeners.remove(listener);
			}
		}
	}
	
	/**
	 * 查询存储空间信息
	 * @return 存储空间使用情况
	 */
	public final MiCloudQuota queryStorageQuota() {
		synchronized (this) {
			return mDirectoryStructPersistent.queryStorageQuota();
		}
	}
	
	/**
	 * 查询文件项
	 * @param path 查询的相对路径
	 * @return 所查询的路径下所有文件项
	 */
	public final Collection queryItems(String path) {
		synchronized (this) {
			return mDirectoryStructPersistent.queryItems(path);
		}
	}
	
    /**
	* 添加新创建的本地文件项信息
	* 
	* @param item 新创建的本地文件项
	*/
	public final void addNewCreatedLocalItem(MiCloudItemInfo item) {
		List addedListenerList = new LinkedList();
		synchronized (this) {
			mDirectoryStructPersistent.saveItem(item);
			MiCloudQuota quota = mDirectoryStructPersistent.queryStorageQuota();
			// The quota is adjusted locally by the item's size. For example, with a size of 100,
			// available 1000 and used 500, the stored quota becomes 900 available and 600 used.
			quota.mAvailableBytes -= item.getSize();
			quota.mNamespaceUsedBytes += item.getSize();
			mDirectoryStructPersistent.updateStorageQuota(quota);
			addedListenerList.addAll(mDirectoryStructChangedListeners);
		}
		Iterator iter = addedListenerList.iterator();
		while (iter.hasNext()) {
			IDirectoryStructChangedListener listener = (IDirectoryStructChangedListener) iter.next();
			listener.onItemAdded(this, item);
		}
	}
	
/**
 * 删除云端已删除的文件项信息
 * @param item 已删除的文件项
 */
	public final void removeNewDeletedCloudItem(MiCloudItemInfo item) {
		List addedListenerList = new LinkedList();
		synchronized (this) {
			// The single item is wrapped in a one-element list to use the collection overload of
			// removeItems. The quota change mirrors addNewCreatedLocalItem in reverse: a size of
			// 100 turns 900 available and 600 used back into 1000 and 500.
			List itemList = new ArrayList(1);
			itemList.add(item);
			mDirectoryStructPersistent.removeItems(itemList);
			MiCloudQuota quota = mDirectoryStructPersistent.queryStorageQuota();
			quota.mAvailableBytes += item.getSize();
			quota.mNamespaceUsedBytes -= item.getSize();
			mDirectoryStructPersistent.updateStorageQuota(quota);
			addedListenerList.addAll(mDirectoryStructChangedListeners);
		}
		Iterator iter = addedListenerList.iterator();
		while (iter.hasNext()) {
			IDirectoryStructChangedListener listener = (IDirectoryStructChangedListener) iter.next();
			listener.onItemDeleted(this, item);
		}	
	}
	
	public final SyncDirectoryStructTaskItem getWorkItemByRootPath(String rootPath) {
		IFilter rootPathFilter = new RootPathFilter(this, rootPath);
		// startSync treats a null result from this lookup as meaning there is no item for that
		// root path.
		return (SyncDirectoryStructTaskItem) getWorkItem(rootPathFilter);
	}
	
	public SyncDirectoryStructTaskItem startSync(Activity activity, String rootPath,
			boolean recursive, boolean isTwoWay, boolean forcibly, int compress) {
		// The Activity listener is attached only after startWork has returned, and it is attached
		// to the item that was returned.
		SyncDirectoryStructTaskItem result = startSync(rootPath, recursive, isTwoWay, forcibly, compress);
		ActivityProgressListener listener = new ActivityProgressListener(this, activity);
		addProgressListener(result, listener);
		return result;
	}

	public SyncDirectoryStructTaskItem startSync(String rootPath,
			boolean recursive, boolean isTwoWay, boolean forcibly, int compress) {
		// An existing item for the same root path is reused as it is. The recursive, isTwoWay,
		// forcibly and compress arguments therefore take effect only when a new item is created,
		// and rootPath is passed twice to its constructor.
		SyncDirectoryStructTaskItem item = getWorkItemByRootPath(rootPath);
		if (item == null) {
			item = new SyncDirectoryStructTaskItem(getMiAccountId(), getNamespace(), rootPath,
					rootPath, recursive, isTwoWay, forcibly, compress);
		}
		return (SyncDirectoryStructTaskItem) this.startWork(item);
	}
	
	@Override
	protected IAsyncWork createWorkObject(AsyncWorkItem workItem) {
		return createWorkObject((SyncDirectoryStructTaskItem) workItem);
	}
	
	/**
	 * Each task gets the proxy rather than the raw store, so its quota updates notify the
	 * listeners.
	 */
	protected SyncDirectoryStructTask createWorkObject(
			SyncDirectoryStructTaskItem workItem) {
		return new SyncDirectoryStructTask(this.getApplicationContext(),
				workItem, this.mDirectoryStructPersistentProxy);
	}
}
