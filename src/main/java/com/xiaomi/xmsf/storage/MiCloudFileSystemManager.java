/*
 * Keeps one manager per account id and namespace in a static two-level map, and each manager
 * bundles a create-file tasks manager, a download-file tasks manager and a directory-struct sync
 * manager. initialize must run before the first get that builds a manager, because the constructor
 * calls getPersistent on the static factories. Each successful create task adds its cloud file
 * info to the directory sync manager, and delete tasks remove each deleted item from it once. All
 * static methods synchronize on the class. Disposing a manager shuts down its three sub-managers,
 * removes it from the map, and drops the account's inner map once that map is empty.
 */
package com.xiaomi.xmsf.storage;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.xmsf.common.AsyncWork;
import com.xiaomi.xmsf.common.AsyncWorkItem.WorkExecutionResult;
import com.xiaomi.xmsf.common.AsyncWorkNullPersistent;
import com.xiaomi.xmsf.common.AsyncWorkProgressListenerProxy;
import com.xiaomi.xmsf.common.IAsyncWorkProgressListener;
import com.xiaomi.xmsf.common.IAsyncWorkProgressListener.CheckErrorResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MiCloudFileSystemManager {
	/**
	 * Four fixed threads with an unbounded queue, shared by the create-file managers of every
	 * account and namespace.
	 */
	private static ThreadPoolExecutor sCreateTasksExecutor = new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private static ThreadPoolExecutor sDownloadTasksExecutor = new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * With no core threads and an unbounded queue, the queue never fills, so the pool never grows
	 * past one thread and runs queued tasks one at a time in FIFO order; delete tasks share this
	 * executor with directory sync.
	 */
	private static ThreadPoolExecutor sSyncDirectoryStructTasksExecutor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());	
	
	/**
	 * Set only by initialize and read by the constructor; while they are null, building a manager
	 * throws a NullPointerException.
	 */
	private static IMiCloudFileSystemTaskPersistentFactory sCreateFileTasksPersistentFactory;
	private static IMiCloudFileSystemTaskPersistentFactory sDownloadFileTasksPersistentFactory;
	private static IMiCloudDirectoryStructPersistentFactory sDirectoryStructPersistentFactory;
	
	private final Context mContext;
	private final String mMiAccountId;
	private final String mNamespace;
	private final CreateFileTasksManager mCreateFileTasksManager;
	private final DownloadFileTasksManager mDownloadFileTasksManager;
	/**
	 * Used from the anonymous listeners below, which report created and deleted items to it.
	 */
	final DirectoryStructSyncManager mDirectoryStructSyncManager;  
	/**
	 * Raw map from account id to a HashMap from namespace to manager, touched only inside static
	 * synchronized methods, so the class lock guards it.
	 */
	private static final HashMap sFileSystemManagers = new HashMap();
	
	public static synchronized void initialize(IMiCloudFileSystemTaskPersistentFactory createFileTasksPersistentFactory, 
											   IMiCloudFileSystemTaskPersistentFactory downloadFileTasksPersistentFactory, 
											   IMiCloudDirectoryStructPersistentFactory directoryStructPersistentFactory) {
		sCreateFileTasksPersistentFactory = createFileTasksPersistentFactory;
		sDownloadFileTasksPersistentFactory = downloadFileTasksPersistentFactory;
		sDirectoryStructPersistentFactory = directoryStructPersistentFactory;
	}
	
	private MiCloudFileSystemManager(Context context, String miAccountId, String namespace) {
		// The application context is kept because the instance lives in a static map and would
		// otherwise hold on to a short-lived context.
		mContext = context.getApplicationContext();
		mMiAccountId = miAccountId;
		mNamespace = namespace;
		mCreateFileTasksManager = new CreateFileTasksManager(mContext, mMiAccountId, mNamespace,
															  sCreateFileTasksPersistentFactory.getPersistent(mMiAccountId, mNamespace), 
															  sCreateTasksExecutor);
		mDownloadFileTasksManager = new DownloadFileTasksManager(mContext, mMiAccountId, mNamespace, 
																  sDownloadFileTasksPersistentFactory.getPersistent(mMiAccountId, mNamespace), 
																  sDownloadTasksExecutor);
		mDirectoryStructSyncManager = new DirectoryStructSyncManager(mContext, mMiAccountId, mNamespace, 
																	  sDirectoryStructPersistentFactory.getPersistent(miAccountId, namespace), 
																	  sSyncDirectoryStructTasksExecutor);
		
		// Of these callbacks, only onSucceeded does work: the created file's info goes to the
		// directory sync manager, and onCheckError answers Ignored for every error.
		mCreateFileTasksManager.addProgressListener(new IAsyncWorkProgressListener<CreateFileTaskItem>() {
			@Override
			public void onStarted(CreateFileTaskItem workItem) {}

			@Override
			public void onExecuting(CreateFileTaskItem workItem) {}
			
			@Override
			public void onProgress(CreateFileTaskItem workItem) {}

			@Override
			public void onFailed(CreateFileTaskItem workItem) {}

			@Override
			public void onPaused(CreateFileTaskItem workItem) {}

			@Override
			public void onCanceled(CreateFileTaskItem workItem) {}

			@Override
			public void onSucceeded(CreateFileTaskItem workItem) {
				mDirectoryStructSyncManager.addNewCreatedLocalItem(workItem.getCloudFileInfo());
			}

			@Override
			public CheckErrorResult onCheckError(CreateFileTaskItem workItem, WorkExecutionResult result) {
				return CheckErrorResult.Ignored ;
			}
		});
	}
		
	/**
	 * Creates missing inner maps and managers on demand, so calling get(ctx, "a", "n") twice
	 * returns the same instance until dispose removes it.
	 */
	public synchronized static MiCloudFileSystemManager get(Context context, String miAccountId, String namespace) {
		HashMap namespaceManagers = (HashMap) sFileSystemManagers.get(miAccountId);
		if(namespaceManagers == null) {
			namespaceManagers = new HashMap();
			sFileSystemManagers.put(miAccountId, namespaceManagers);
		}
		
		MiCloudFileSystemManager cloudManager = (MiCloudFileSystemManager) namespaceManagers.get(namespace);
		if(cloudManager == null) {
			cloudManager = new MiCloudFileSystemManager(context, miAccountId, namespace);
			namespaceManagers.put(namespace,  cloudManager);
		}
		
		return cloudManager;
	}
	
	/**
	 * Does nothing if the account or namespace has no manager; otherwise it disposes the
	 * sub-managers before removing the entry.
	 */
	public static synchronized void dispose(String miAccountId, String namespace) {
		HashMap namespaceManagers = (HashMap) sFileSystemManagers.get(miAccountId);
		if(namespaceManagers == null) {
			return;
		}	
		
		MiCloudFileSystemManager cloudManager = (MiCloudFileSystemManager) namespaceManagers.get(namespace);
		if(cloudManager != null) {
			cloudManager.disposeThis();
			namespaceManagers.remove(namespace);
			if(namespaceManagers.size() == 0) {
				sFileSystemManagers.remove(miAccountId);
			}			
		}
	}
	
	public static synchronized void dispose(String miAccountId) {
		HashMap namespaceManagers = (HashMap) sFileSystemManagers.get(miAccountId);
		if(namespaceManagers == null) {
			return;
		}
		
		// iterate over a copy, since dispose(miAccountId, namespace) removes entries from the map
		LinkedHashSet<String> namespaces = new LinkedHashSet<String>(namespaceManagers.keySet());
		for(String namespace : namespaces) {
			dispose(miAccountId, namespace);
		}
	}
	
	public CreateFileTasksManager getCreateFileTasksManager() {
		return mCreateFileTasksManager;
	}
	
	public DownloadFileTasksManager getDownloadFileTasksManager() {
		return mDownloadFileTasksManager;
	}
	
	public DirectoryStructSyncManager getDirectoryStructSyncManager() {
		return mDirectoryStructSyncManager;
	}
	
	public DeleteFilesTask deleteFiles(final Activity activity, List<MiCloudItemInfo> fileInfos, boolean isPermanent, IAsyncWorkProgressListener<DeleteFilesTaskItem> listener) {
		// The proxy runs the auth-failure check against the activity, then the caller's own check,
		// and merges the two results with AsyncWork.accumulate.
		return deleteFiles(fileInfos, isPermanent, new AsyncWorkProgressListenerProxy<DeleteFilesTaskItem>(listener){
			@Override
			public CheckErrorResult onCheckError(DeleteFilesTaskItem workItem, WorkExecutionResult result) {
				CheckErrorResult checkMiCloudAuthTokenResult = new AuthFailureErrorChecker().onCheckError(activity, result);
				CheckErrorResult returnResult = super.onCheckError(workItem, result);
				return AsyncWork.accumulate(checkMiCloudAuthTokenResult, returnResult);
			} 
		});
	}
	
	public DeleteFilesTask deleteFiles(List<MiCloudItemInfo> fileInfos, boolean isPermanent, IAsyncWorkProgressListener<DeleteFilesTaskItem> listener) {
		// Builds a one-off task that is not kept in any manager and starts it at once on the
		// single directory-sync thread.
		DeleteFilesTaskItem workItem = new DeleteFilesTaskItem(mMiAccountId, mNamespace, fileInfos, isPermanent, 0);   
		DeleteFilesTask deleteFilesTask = new DeleteFilesTask(mContext, workItem, new AsyncWorkNullPersistent());
		deleteFilesTask.addProgressListener(new AsyncWorkProgressListenerProxy<DeleteFilesTaskItem>(listener) {
			// Remembers ids already reported, so an item listed again in a later progress call is
			// removed from the directory struct only once; if the first call lists A and the
			// second lists A and B, the second removes only B.
			private HashSet mProcessedIds = new HashSet();
			
			@Override
			public void onProgress(DeleteFilesTaskItem workItem) {
				for(MiCloudItemInfo deletedInfo : workItem.getDeletedFileInfos()) {
					if(mProcessedIds.contains(deletedInfo.getId())) {
						continue;
					}
					mDirectoryStructSyncManager.removeNewDeletedCloudItem(deletedInfo);
					mProcessedIds.add(deletedInfo.getId());
				}
				// The caller's listener is told only after the directory struct has been updated.
				super.onProgress(workItem);
			} 
		});        
		deleteFilesTask.start(sSyncDirectoryStructTasksExecutor);
		return deleteFilesTask;
	}
	
	/**
	 * Goes through the static dispose so that the map entry is removed as well.
	 */
	public void dispose() {
		dispose(mMiAccountId, mNamespace);
	}
	
	/**
	 * Only the static dispose calls this, under the class lock, and only for a manager that is
	 * still in the map.
	 */
	private void disposeThis() {
		mCreateFileTasksManager.dispose();
		mDownloadFileTasksManager.dispose();
		mDirectoryStructSyncManager.dispose();
	}
}
