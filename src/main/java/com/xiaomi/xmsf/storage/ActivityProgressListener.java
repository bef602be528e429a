/*
 * Per-task listener that ties one directory sync task to an Activity. Each generic callback casts
 * its work item to SyncDirectoryStructTaskItem and forwards to a typed overload, so a work item of
 * any other type throws ClassCastException. When the task pauses, succeeds, is canceled or fails,
 * the listener detaches itself from that task through the sync manager, so it gets no further
 * callbacks for that task.
 */
package com.xiaomi.xmsf.storage;

import android.app.Activity;

import com.xiaomi.xmsf.common.AsyncWorkItem;
import com.xiaomi.xmsf.common.IAsyncWorkProgressListener;

class ActivityProgressListener implements IAsyncWorkProgressListener {
	
	/**
	 * Manager used to detach this listener from its task once the task reaches a paused or final
	 * state.
	 */
	final DirectoryStructSyncManager syncManager;
	/**
	 * Activity passed to the auth-failure checker whenever the task reports an error result.
	 */
	final Activity activity;	

	ActivityProgressListener(DirectoryStructSyncManager syncManager,
			Activity activity) {
		this.syncManager = syncManager;
		this.activity = activity;
	}

	@Override
	public void onCanceled(AsyncWorkItem taskItem) {
		onCanceled((SyncDirectoryStructTaskItem) taskItem);
	}

	@Override
	public IAsyncWorkProgressListener.CheckErrorResult onCheckError(AsyncWorkItem taskItem,
			AsyncWorkItem.WorkExecutionResult result) {
		return onCheckError((SyncDirectoryStructTaskItem) taskItem, result);
	}

	@Override
	public void onExecuting(AsyncWorkItem taskItem) {
		onExecuting((SyncDirectoryStructTaskItem) taskItem);
	}

	@Override
	public void onFailed(AsyncWorkItem taskItem) {
		onFailed((SyncDirectoryStructTaskItem) taskItem);
	}

	@Override
	public void onPaused(AsyncWorkItem taskItem) {
		onPaused((SyncDirectoryStructTaskItem) taskItem);
	}

	@Override
	public void onProgress(AsyncWorkItem taskItem) {
		onProgress((SyncDirectoryStructTaskItem) taskItem);
	}

	@Override
	public void onStarted(AsyncWorkItem taskItem) {
		onStarted((SyncDirectoryStructTaskItem) taskItem);
	}

	@Override
	public void onSucceeded(AsyncWorkItem taskItem) {
		onSucceeded((SyncDirectoryStructTaskItem) taskItem);
	}

	/**
	 * Start, execution and progress callbacks do nothing. Only the end states and the error check
	 * have behavior here.
	 */
	public void onStarted(SyncDirectoryStructTaskItem taskItem) {
	}

	public void onExecuting(SyncDirectoryStructTaskItem taskItem) {
	}

	public void onProgress(SyncDirectoryStructTaskItem taskItem) {
	}

	/**
	 * Pausing also detaches the listener, so a resumed task no longer reports to this Activity
	 * unless a new listener is added.
	 */
	public void onPaused(SyncDirectoryStructTaskItem taskItem) {
		this.syncManager.removeProgressListener(taskItem, this);
	}

	public void onSucceeded(SyncDirectoryStructTaskItem taskItem) {
		this.syncManager.removeProgressListener(taskItem, this);
	}

	public void onCanceled(SyncDirectoryStructTaskItem taskItem) {
		this.syncManager.removeProgressListener(taskItem, this);
	}

	public IAsyncWorkProgressListener.CheckErrorResult onCheckError(SyncDirectoryStructTaskItem taskItem,
			AsyncWorkItem.WorkExecutionResult result) {
		// A new AuthFailureErrorChecker is built on each call, and its verdict on the result,
		// judged with the activity, is returned to the task as the error decision.
		return new AuthFailureErrorChecker().onCheckError(this.activity, result);
	}

	public void onFailed(SyncDirectoryStructTaskItem taskItem) {
		this.syncManager.removeProgressListener(taskItem, this);
	}
}
