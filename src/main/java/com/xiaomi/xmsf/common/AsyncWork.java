/*
 * Base for a background job whose state lives in an AsyncWorkItem. start moves the item to the
 * started state and submits one Runnable to the given executor; the Runnable calls the subclass's
 * execute repeatedly and retries, pauses or fails according to each WorkExecutionResult. pause and
 * cancel change the item under the same lock on this object and interrupt the worker thread. State
 * changes are written through saveWork to the IAsyncWorkPersistent store. Notification methods
 * copy the listener list under the lock and call the listeners outside it.
 */
package com.xiaomi.xmsf.common;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AsyncWork
        implements IAsyncWork {
    private final Context mApplicationContext;
    private final IAsyncWorkPersistent mPersistent;
    final AsyncWorkItem mWorkItem;
    ThreadPoolExecutor mExecutor;
    /**
     * Non-null while a worker is scheduled or running; start creates one only when this is null,
     * so repeated starts never submit a second worker, and the loop clears it together with
     * mExecutor when it exits.
     */
    Runnable mTaskRunnable;
    /**
     * Set and cleared under the lock by the worker, so pause and cancel can interrupt it during
     * its initial sleep or a blocking execute.
     */
    Thread mOwningThread;
    private final List mProgressListeners = new LinkedList();

    public AsyncWork(Context context, AsyncWorkItem workitem, IAsyncWorkPersistent persistent) {
        this.mApplicationContext = context.getApplicationContext();
        this.mWorkItem = workitem;
        this.mPersistent = persistent;
    }

    /**
     * Combines listener votes: Ignored defers to the next vote, an earlier Failed sticks, and
     * Passed stays Passed unless a later vote is Failed. For example, Ignored, Passed, Ignored
     * gives Passed, and Passed then Failed gives Failed.
     */
    public static IAsyncWorkProgressListener.CheckErrorResult accumulate(IAsyncWorkProgressListener.CheckErrorResult from, IAsyncWorkProgressListener.CheckErrorResult to) {
        if (from != IAsyncWorkProgressListener.CheckErrorResult.Ignored) {
            if (from == IAsyncWorkProgressListener.CheckErrorResult.Passed)
                if (to == IAsyncWorkProgressListener.CheckErrorResult.Failed)
                    return IAsyncWorkProgressListener.CheckErrorResult.Failed;
                else
                    return IAsyncWorkProgressListener.CheckErrorResult.Passed;
        } else {
            return to;
        }
        return IAsyncWorkProgressListener.CheckErrorResult.Failed;
    }

    protected void updateCloudId(String cloudId) {
        // The new cloud id is persisted immediately instead of waiting for the next state change.
        this.mWorkItem.updateCloudId(cloudId);
        saveWork();
    }

    public Context getApplicationContext() {
        return this.mApplicationContext;
    }

    @Override
    public AsyncWorkItem getWorkItem() {
        return mWorkItem;
    }

    @Override
    public void addProgressListener(IAsyncWorkProgressListener listener) {
        boolean added = false;
        synchronized (this) {
            // A null or duplicate listener is ignored; a newly added one immediately gets the
            // callbacks for the current status, called outside the lock.
            if (listener != null && !mProgressListeners.contains(listener)) {
                mProgressListeners.add(listener);
                added = true;
            }
        }
        if (added) {
            triggerProgressListener(listener);
        }

    }

    @Override
    public void triggerProgressListener(IAsyncWorkProgressListener listener) {
        if (listener != null) {
            // Replays the current status to one listener: 1 gives onStarted then onProgress, 2
            // gives onExecuting then onProgress, 3 or 4 give onProgress then onPaused, and 5, 6
            // and 7 give onSucceeded, onFailed and onCanceled; any other status calls nothing.
            int workStatus = mWorkItem.getWorkStatus();

            if (workStatus == 1) {
                listener.onStarted(mWorkItem);
                listener.onProgress(mWorkItem);
            } else if (workStatus == 2) {
                listener.onExecuting(mWorkItem);
                listener.onProgress(mWorkItem);
            } else if (workStatus == 4 || workStatus == 3) {
                listener.onProgress(mWorkItem);
                listener.onPaused(mWorkItem);
            } else if (workStatus == 7) {
                listener.onCanceled(mWorkItem);
            } else if (workStatus == 6) {
                listener.onFailed(mWorkItem);
            } else if (workStatus == 5) {
                listener.onSucceeded(mWorkItem);
            }
        }
    }

    @Override
    public void removeProgressListener(IAsyncWorkProgressListener listener) {
        synchronized (this) {
            if (listener != null) {
                mProgressListeners.remove(listener);
            }
        }
    }

    @Override
    public final void start(ThreadPoolExecutor executor) {
        boolean starting = false;
        synchronized (this) {
            // The item's start() decides; when it refuses, nothing is scheduled, saved or
            // notified.
            if (this.mWorkItem.start()) {
                starting = true;
                // If a worker already exists, it sees the started state at its exit check and
                // keeps looping, so only the save and onStarted happen here.
                if (this.mTaskRunnable == null) {
                    this.mTaskRunnable = new Runnable() {
                        @Override
                        public void run() {
                            synchronized (AsyncWork.this) {
                                AsyncWork.this.mOwningThread = Thread.currentThread();
                            }
                            try {
                                runUntilFinished();
                            } finally {
                                synchronized (AsyncWork.this) {
                                    AsyncWork.this.mOwningThread = null;
                                }
                            }
                        }

                        private void runUntilFinished() {
                            boolean needWait = false;
                            synchronized (AsyncWork.this) {
                                needWait = AsyncWork.this.mWorkItem.isStarted() || AsyncWork.this.mWorkItem.isExecuting();
                            }
                            // When the item is already running on entry, the worker waits 300 ms
                            // first; an interrupt from pause or cancel just ends that wait early.
                            if (needWait) {
                                try {
                                    Thread.sleep(300L);
                                } catch (InterruptedException e) {
                                    //print nothing
                                }
                            }
                            // Counts consecutive retriable failures within this run; it is passed
                            // to execute and compared with getMaxRetryTimes.
                            int retryCount = 0;
                            while (true) {
                                boolean isRunning = false;
                                boolean isWillExecute = false;
                                AsyncWorkItem.WorkExecutionResult result = null;
                                //checking
                                synchronized (AsyncWork.this) {
                                    isRunning = AsyncWork.this.mWorkItem.isStarted() || AsyncWork.this.mWorkItem.isExecuting();
                                    // The item's execute() transition is tried only while the item
                                    // is running, and onExecuting fires only when it succeeds,
                                    // whereas execute(retryCount) runs whenever the item was
                                    // running.
                                    isWillExecute = (isRunning && AsyncWork.this.mWorkItem.execute());
                                }
                                // execute
                                if (isWillExecute) {
                                    AsyncWork.this.onExecuting();
                                }
                                if (isRunning) {
                                    // This runs outside the lock, so pause or cancel may change
                                    // the item meanwhile; the decision block re-reads the state
                                    // afterwards.
                                    result = AsyncWork.this.execute(retryCount);
                                }
                                AsyncWork.this.saveWork();
                                boolean finishedWork = false;
                                boolean needCallOnSucceeded = false;
                                boolean needCallOnFailed = false;
                                boolean needCallOnPaused = false;
                                // Listeners vote on a recoverable error that is not auto-retriable
                                // here, outside the lock; the vote is used in the branch below.
                                IAsyncWorkProgressListener.CheckErrorResult checkResult = IAsyncWorkProgressListener.CheckErrorResult.Ignored;
                                if (result != null && !result.isOk() && !result.isUserCanceled() && result.mRecoverable && !result.mAutoRetriable) {
                                    checkResult = AsyncWork.this.onCheckError(result);
                                }
                                synchronized (AsyncWork.this) {
                                    boolean isStillRunning = AsyncWork.this.mWorkItem.isStarted() || AsyncWork.this.mWorkItem.isExecuting();

                                    // result is null only when the item was not running at the
                                    // check; the loop then ends unless the item has become running
                                    // again.
                                    if (result == null) {
                                        finishedWork = !isStillRunning;
                                    } else if (AsyncWork.this.mWorkItem.isCanceled()) {
                                        finishedWork = true;
                                    } else if (result.isOk()) {
                                        AsyncWork.this.mWorkItem.succeed(result);
                                        finishedWork = true;
                                        needCallOnSucceeded = true;
                                    } else if (result.isUserCanceled()) {
                                        // A user cancel from execute becomes a failure with a
                                        // fresh user-cancel result, but only if the item was not
                                        // paused or cancelled meanwhile.
                                        if (isStillRunning) {
                                            AsyncWork.this.mWorkItem.fail(AsyncWorkItem.WorkExecutionResult.createForUserCancel(-2, true, false));
                                            needCallOnFailed = true;
                                        }
                                        finishedWork = true;
                                    } else if (!result.mRecoverable) {
                                        AsyncWork.this.mWorkItem.fail(result);
                                        finishedWork = true;
                                        needCallOnFailed = true;
                                    } else if (isStillRunning) {
                                        // A recoverable error that is not auto-retriable fails
                                        // unless the combined vote is Passed, and Ignored also
                                        // fails. Retriable errors retry with no delay; with a
                                        // maximum of 2, execute sees 0, 1 and 2 before the
                                        // subclass decides.
                                        if (!result.mAutoRetriable && checkResult != IAsyncWorkProgressListener.CheckErrorResult.Passed) {
                                            AsyncWork.this.mWorkItem.fail(result);
                                            finishedWork = true;
                                            needCallOnFailed = true;
                                        } else if (retryCount < AsyncWork.this.getWorkItem().getMaxRetryTimes()) {
                                            retryCount++;
                                        } else {
                                            // The hook must return 3 to pause or 6 to fail; any
                                            // other value throws IllegalStateException on the
                                            // worker thread.
                                            int fail = AsyncWork.this.processRetriableFailAfterMaxRetryTimes(result);
                                            if (fail == 3) {
                                                AsyncWork.this.mWorkItem.pause(false);
                                                needCallOnPaused = true;
                                            } else {
                                                if (fail != 6) {
                                                    throw new IllegalStateException();
                                                }
                                                AsyncWork.this.mWorkItem.fail(result);
                                                needCallOnFailed = true;
                                            }
                                            finishedWork = true;
                                        }
                                    } else {
                                        // A recoverable error while the item is no longer running,
                                        // for example after a pause, stops the loop without
                                        // changing the state.
                                        finishedWork = true;
                                    }
                                }
                                // Callbacks run after the lock is released, and the item is saved
                                // again before each one because succeed, fail or pause just
                                // changed it.
                                if (needCallOnSucceeded) {
                                    AsyncWork.this.saveWork();
                                    AsyncWork.this.onSucceeded();
                                } else if (needCallOnFailed) {
                                    AsyncWork.this.saveWork();
                                    AsyncWork.this.onFailed();
                                } else if (needCallOnPaused) {
                                    AsyncWork.this.saveWork();
                                    AsyncWork.this.onPaused();
                                }
                                //wait next
                                synchronized (AsyncWork.this) {
                                    // The worker exits only when this pass finished and the item
                                    // was not restarted meanwhile; clearing mTaskRunnable under
                                    // the lock lets the next start submit a new worker.
                                    if (finishedWork && !AsyncWork.this.mWorkItem.isStarted()) {
                                        AsyncWork.this.mTaskRunnable = null;
                                        AsyncWork.this.mExecutor = null;
                                        break;
                                    }
                                }
                            }
                        }
                    };
                    mExecutor = executor;
                    this.mExecutor.execute(this.mTaskRunnable);
                }
            }
        }
        if (starting) {
            saveWork();
            onStarted();
        }
    }

    protected void updateProgress(long firstValue, long secondValue) {
        // Progress is pushed to the listeners but not saved, so progress alone does not reach the
        // store.
        mWorkItem.updateProgress(firstValue, secondValue);
        List tmepList = new LinkedList();
        synchronized (this) {
            tmepList.addAll(this.mProgressListeners);
        }
        for (Object object : tmepList) {
            ((IAsyncWorkProgressListener) object).onProgress(getWorkItem());
        }
    }

    @Override
    public void pause(boolean force) {
        boolean paused = false;
        boolean callOnPaused = false;
        synchronized (this) {
            boolean isPaused = this.mWorkItem.isPaused();
            // The item's pause(force) decides. On success the worker is interrupted and the item
            // saved, but onPaused fires only if the item was not already paused.
            paused = this.mWorkItem.pause(force);
            if (paused) {
                if (this.mOwningThread != null) {
                    this.mOwningThread.interrupt();
                }
                if (!isPaused) {
                    callOnPaused = true;
                }
            }
        }
        if (paused) {
            saveWork();
        }
        if (callOnPaused) {
            onPaused();
        }
    }

    @Override
    public void cancel() {
        boolean canceled = false;
        boolean needCallOnCanceled = false;
        synchronized (this) {
            // A second cancel does nothing: no save, no interrupt and no onCanceled.
            if (this.mWorkItem.isCanceled()) {
                canceled = false;
            } else {
                canceled = this.mWorkItem.cancel();
                if (canceled) {
                    if (this.mOwningThread != null) {
                        this.mOwningThread.interrupt();
                    }
                    needCallOnCanceled = true;
                }
            }
        }
        if (canceled) {
            saveWork();
        }
        if (needCallOnCanceled) {
            onCanceled();
        }
    }

    protected void onStarted() {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(mProgressListeners);
        }
        for (Object object : tempList) {
            ((IAsyncWorkProgressListener)object).onStarted(getWorkItem());
        }
    }

    protected void onExecuting() {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(this.mProgressListeners);
        }
        for (Object object : tempList) {
            ((IAsyncWorkProgressListener)object).onExecuting(getWorkItem());
        }
    }

    protected void onPaused() {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(this.mProgressListeners);
        }
        for (Object object : tempList) {
            ((IAsyncWorkProgressListener)object).onPaused(getWorkItem());
        }
    }

    protected void onSucceeded() {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(mProgressListeners);
        }
        for (Object object : tempList) {
            ((IAsyncWorkProgressListener)object).onSucceeded(getWorkItem());
        }
    }

    protected void onCanceled() {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(this.mProgressListeners);
        }
        for (Object object : tempList) {
            ((IAsyncWorkProgressListener)object).onCanceled(getWorkItem());
        }
    }

    protected IAsyncWorkProgressListener.CheckErrorResult onCheckError(AsyncWorkItem.WorkExecutionResult executionResult) {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(this.mProgressListeners);
        }
        IAsyncWorkProgressListener.CheckErrorResult result = IAsyncWorkProgressListener.CheckErrorResult.Ignored;
        // Every listener is asked, even after one votes Failed, and the votes are combined with
        // accumulate; with no listeners the result is Ignored, which makes a non-auto-retriable
        // error fail.
        for (Object object : tempList) {
            result = accumulate(result, ((IAsyncWorkProgressListener)object).onCheckError(getWorkItem(), executionResult));
        }
        return result;
    }

    protected void onFailed() {
        List tempList = new LinkedList();
        synchronized (this) {
            tempList.addAll(mProgressListeners);
        }
        for (Object object : tempList) {
            ((IAsyncWorkProgressListener)object).onFailed(getWorkItem());
        }
    }

    protected int processRetriableFailAfterMaxRetryTimes(AsyncWorkItem.WorkExecutionResult executionResult) {
        // The default ends the retries with a failure; a subclass may return 3 to pause instead.
        return 6;
    }

    public void saveWork() {
        // The item syncs its data object before being handed to the store.
        mWorkItem.syncDataObject();
        mPersistent.updateItem(mWorkItem);
    }

    /**
     * Runs one attempt on the worker thread, outside the lock; retryCount is 0 on the first
     * attempt of a run and grows by one after each retriable failure.
     */
    protected abstract AsyncWorkItem.WorkExecutionResult execute(int retryCount);
}
