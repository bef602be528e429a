/*
 * Base for task managers that keeps the account id and namespace alongside the context, persistent
 * store and executor passed to AsyncWorksManager.
 */
package com.xiaomi.xmsf.storage;

import android.content.Context;

import com.xiaomi.xmsf.common.AsyncWorksManager;
import com.xiaomi.xmsf.common.IAsyncWorkPersistent;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class MiCloudFileSystemTasksManager extends AsyncWorksManager {
	private final String mMiAccountId;
	private final String mNamespace;
	
	public MiCloudFileSystemTasksManager(Context context, String miAccountId, String namespace,
								   IAsyncWorkPersistent persistent, ThreadPoolExecutor workExecutor) {
		super(context, persistent, workExecutor);
		
		mMiAccountId = miAccountId;
		mNamespace = namespace;
	}
	
	public final String getMiAccountId() {
		return mMiAccountId;
	}
	
	public final String getNamespace() {
		return mNamespace;
	}
}
