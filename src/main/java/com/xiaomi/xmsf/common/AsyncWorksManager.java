/*
 * Keeps an in-memory list of work items, each paired with one work object, mirrors them in a
 * persistent store, and runs the works on a shared thread pool. Stored items are loaded once from
 * the constructor. startWork adds an item or reuses the one with the same local id, then creates
 * its work through the subclass, persists it and starts it. Every work reports to one mediating
 * listener, which passes each event to the manager-wide progress listeners and, on success or
 * cancel, drops the item from memory and store. The shared lists are guarded by the instance lock,
 * while listener, store and work calls run outside it on copies.
 */
package com.xiaomi.xmsf.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Subclasses supply only createWorkObject. After dispose most public methods do nothing, or return
 * null or an empty list.
 */
public abstract class AsyncWorksManager {

    private final Context mApplicationContext;
    final IAsyncWorkPersistent mPersistent;
    private final ThreadPoolExecutor mExecutor;

    /**
     * mWorkItems and mWorks grow and shrink together, but a work is found for an item by matching
     * local ids in getWork, not by list position.
     */
    final ArrayList mWorkItems = new ArrayList();
    final ArrayList mWorks = new ArrayList();

    /**
     * Manager-wide listeners that hear every work's events, relayed through
     * mMediateProgressListener.
     */
    final List mProgressListeners = new LinkedList();
    private final List mWorkItemsChangedListeners = new LinkedList();

    /**
     * Makes loadWorkItemsFromPersistent run at most once per manager.
     */
    private boolean mLoadedFromPersistent;
    /**
     * Set once by dispose under the lock; every guarded method checks it before touching the
     * lists.
     */
    boolean mDisposed = false;

    public AsyncWorksManager(Context context, IAsyncWorkPersistent persistent,
            ThreadPoolExecutor executor) {
        this.mApplicationContext = context.getApplicationContext();
        this.mPersistent = persistent;
        this.mExecutor = executor;
        mLoadedFromPersistent = false;
        mDisposed = false;
        // This runs createWorkObject before any subclass constructor body, so overrides must not
        // depend on subclass fields set there.
        loadWorkItemsFromPersistent();
    }

    /**
     * Called while the manager lock is held, once per item, from loadWorkItemsFromPersistent and
     * from startWork for a new local id.
     */
    protected abstract IAsyncWork createWorkObject(AsyncWorkItem workItem);

    public final Context getApplicationContext() {
        return mApplicationContext;
    }

    public final IAsyncWorkPersistent getPersistent() {
        return mPersistent;
    }

    /**
     * A listener added a second time is ignored and gets no replay. A new one is appended, and
     * then each current work calls triggerProgressListener on it outside the lock.
     */
    public final void addProgressListener(IAsyncWorkProgressListener listener) {
        if (listener != null) {
            boolean addSuccess = false;
            ArrayList workCopy = new ArrayList();
            synchronized (this) {
                if (!mDisposed) {
                    if (!mProgressListeners.contains(listener)) {
                        addSuccess = true;
                        mProgressListeners.add(listener);
                    }
                    // The works are copied under the lock so the replay loop can run without it.
                    workCopy.addAll(mWorks);
                }
            }
            if (addSuccess) {
                for (Iterator localIterator = workCopy.iterator(); localIterator.hasNext(); ) {
                    IAsyncWork work = (IAsyncWork) localIterator.next();
                    work.triggerProgressListener(listener);
                }
            }
        }
    }

    public final void removeProgressListener(IAsyncWorkProgressListener listener) {
        synchronized (this) {
            if ((!mDisposed) && (listener != null)) {
                mProgressListeners.remove(listener);
            }
        }
    }

    /**
     * Attaches the listener to the single work whose local id matches the item. If there is no
     * such work, or the manager is disposed, the call is ignored.
     */
    public final void addProgressListener(AsyncWorkItem workItem, IAsyncWorkProgressListener listener) {
        IAsyncWork work = null;
        synchronized (this) {
            if (!mDisposed) {
                work = getWork(workItem);
            }
        }
        if (work != null) {
            work.addProgressListener(listener);
        }
    }

    public final void removeProgressListener(AsyncWorkItem workItem, IAsyncWorkProgressListener listener) {
        IAsyncWork work = null;
        synchronized (this) {
            if (!mDisposed) {
                work = getWork(workItem);
            }
        }
        if (work != null) {
            work.removeProgressListener(listener);
        }
    }

    /**
     * A newly added listener is called once right away, outside the lock, so it can read the
     * current list. A duplicate is neither re-added nor called.
     */
    public final void addWorkItemsChangedListener(IWorkItemsChangedListener listener) {
        if (listener != null) {
            boolean needTrigger = false;
            synchronized (this) {
                if (!mDisposed) {
                    if (!mWorkItemsChangedListeners.contains(listener)) {
                        needTrigger = true;
                        mWorkItemsChangedListeners.add(listener);
                    }
                }
            }
            if (needTrigger) {
                listener.onWorkItemsChanged();
            }
        }
    }

    public final void removeWorkItemsChangedListener(IWorkItemsChangedListener listener) {
        synchronized (this) {
            if ((!mDisposed) && (listener != null)) {
                mWorkItemsChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate without the lock and cannot change the manager's
     * list.
     */
    public final ArrayList getWorkItems() {
        synchronized (this) {
            if (!mDisposed) {
                return new ArrayList(mWorkItems);
            }
            return new ArrayList();
        }
    }

    /**
     * Copies only the items whose isExecutable is true, in list order.
     */
    public final ArrayList getStartedOrExecutingWorkItems() {
        synchronized (this) {
            ArrayList list;
            if (!mDisposed) {
                list = new ArrayList();
                for (Iterator localIterator = mWorkItems.iterator(); localIterator.hasNext(); ) {
                    AsyncWorkItem item = (AsyncWorkItem) localIterator.next();
                    if (item.isExecutable()) {
                        list.add(item);
                    }
                }
            } else {
                list = new ArrayList();
            }
            return list;
        }
    }

    /**
     * Matches on local id, so every stored item must have a non-null getLocalId. Returns the first
     * match in insertion order, or null when nothing matches or the manager is disposed.
     */
    public final AsyncWorkItem getWorkItem(final String localId) {
        synchronized (this) {
            AsyncWorkItem workItem = null;
            if (!mDisposed) {
                workItem = getWorkItem(new IFilter() {
                    public boolean filter(Object obj) {
                        AsyncWorkItem item = (AsyncWorkItem) obj;
                        return item.getLocalId().equals(localId);
                    }
                });
            }
            return workItem;
        }
    }

    /**
     * A linear scan that runs the filter under the manager lock and returns the first item it
     * accepts.
     */
    public final AsyncWorkItem getWorkItem(IFilter filter) {
        synchronized (this) {
            if (!mDisposed) {
                Iterator iter = mWorkItems.iterator();
                while (iter.hasNext()) {
                    AsyncWorkItem workItem = (AsyncWorkItem) iter.next();
                    if (filter.filter(workItem)) {
                        return workItem;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The item is always synced into its data object. The store is updated only if the list holds
     * an equal item (indexOf uses equals), so an unmanaged item is synced but never written.
     */
    public final void saveWorkItem(AsyncWorkItem workItem) {
        boolean needUpdate = false;
        synchronized (this) {
            if (!mDisposed) {
                workItem.syncDataObject();
                needUpdate = mWorkItems.indexOf(workItem) >= 0;
            }
        }
        if (needUpdate) {
            mPersistent.updateItem(workItem);
        }
    }

    /**
     * Replaces the in-memory lists with the stored items and builds one work per item. An item
     * that reports itself executable has pause(false) called on it first. Notification and
     * listener wiring happen afterwards, outside the lock.
     */
    public final void loadWorkItemsFromPersistent() {
        boolean needTrigger = false;
        ArrayList works = new ArrayList();
        synchronized (this) {
            if ((!mDisposed) && (!mLoadedFromPersistent)) {
                mWorkItems.clear();
                mWorkItems.addAll(mPersistent.queryItems());
                mWorks.clear();
                for (Iterator localIterator = mWorkItems.iterator(); localIterator.hasNext(); ) {
                    AsyncWorkItem workItem = (AsyncWorkItem) localIterator.next();
                    if (workItem.isExecutable()) {
                        workItem.pause(false);
                    }
                    IAsyncWork work = createWorkObject(workItem);
                    mWorks.add(work);
                }
                works.addAll(mWorks);
                // Later calls become no-ops, including explicit calls after construction.
                mLoadedFromPersistent = true;
                needTrigger = true;
            }
        }
        if (needTrigger) {
            // During construction no item-change listeners are registered yet, so this notifies
            // nobody.
            onWorkItemsChanged();
            IAsyncWork work;
            for (Iterator localIterator2 = works.iterator(); localIterator2.hasNext(); ) {
                work = (IAsyncWork) localIterator2.next();
                // Each loaded work is wired to the mediator so its events reach the manager
                // listeners and its success or cancel removes the item.
                work.addProgressListener(mMediateProgressListener);
            }
        }
    }

    /**
     * If an item with the same local id already exists, that item and its work are started and
     * returned instead of the argument, so callers must use the return value.
     */
    public final AsyncWorkItem startWork(AsyncWorkItem workItem) {
        IAsyncWork work = null;
        boolean itemExisted = false;
        synchronized (this) {
            if (!mDisposed) {
                // Lookup is by local id. Calling startWork twice with two objects whose id is "a"
                // adds the first one, then returns that first object and restarts its work.
                AsyncWorkItem existingItem = getWorkItem(workItem.getLocalId());
                if (existingItem == null) {
                    mWorkItems.add(workItem);
                    work = createWorkObject(workItem);
                    mWorks.add(work);
                } else {
                    workItem = existingItem;
                    work = getWork(workItem);
                    itemExisted = true;
                }
            }
        }
        if (work != null) {
            // Only a new item is synced, stored, announced and wired to the mediator, because an
            // existing one went through these steps when it was added or loaded. Both paths call
            // start.
            if (!itemExisted) {
                // Syncing before addItem makes the stored copy match the item's current fields.
                workItem.syncDataObject();
                mPersistent.addItem(workItem);
                onWorkItemsChanged();
                work.addProgressListener(mMediateProgressListener);
            }
            work.start(mExecutor);
        }
        return workItem;
    }

    /**
     * The work is looked up under the lock but paused outside it. An unknown item or a disposed
     * manager makes this a no-op.
     */
    public final void pauseWork(AsyncWorkItem workItem, boolean paused) {
        IAsyncWork work = null;
        synchronized (this) {
            if (!mDisposed) {
                work = getWork(workItem);
            }
        }
        if (work != null) {
            work.pause(paused);
        }
    }

    /**
     * Only asks the work to cancel. The item leaves the lists and the store later, when the work
     * reports onCanceled to the mediator.
     */
    public final void cancelWork(AsyncWorkItem workItem) {
        IAsyncWork work = null;
        synchronized (this) {
            if (!mDisposed) {
                work = getWork(workItem);
            }
        }
        if (work != null) {
            work.cancel();
        }
    }

    /**
     * Works are cancelled before the listeners and lists are cleared, so any event a work raises
     * from inside cancel() still reaches the listeners. Clearing the store afterwards means a new
     * manager on the same store loads nothing.
     */
    public final void dispose() {
        if (!mDisposed) {
            ArrayList works = new ArrayList();
            synchronized (this) {
                works.addAll(mWorks);
            }
            for (Iterator localIterator = works.iterator(); localIterator.hasNext(); ) {
                IAsyncWork work = (IAsyncWork) localIterator.next();
                work.cancel();
            }
            synchronized (this) {
                mProgressListeners.clear();
                mWorkItemsChangedListeners.clear();
                mWorkItems.clear();
                mWorks.clear();
                mDisposed = true;
            }
            mPersistent.clearItems();
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a callback may add or remove
     * listeners or call back into the manager.
     */
    protected void onWorkItemsChanged() {
        ArrayList workItemsChangedListeners = new ArrayList();
        synchronized (this) {
            workItemsChangedListeners.addAll(mWorkItemsChangedListeners);
        }
        for (Iterator localIterator = workItemsChangedListeners.iterator(); localIterator.hasNext(); ) {
            IWorkItemsChangedListener listener = (IWorkItemsChangedListener) localIterator.next();
            listener.onWorkItemsChanged();
        }
    }


    /**
     * Attached to every managed work. Each callback copies the manager listeners under the lock
     * and calls them outside it, and after dispose the copy is empty.
     */
    final IAsyncWorkProgressListener mMediateProgressListener = new IAsyncWorkProgressListener() {
        public void onStarted(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onStarted(workItem);
            }
        }

        public void onExecuting(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onExecuting(workItem);
            }
        }

        public void onProgress(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onProgress(workItem);
            }
        }

        public void onPaused(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onPaused(workItem);
            }
        }

        public void onSucceeded(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onSucceeded(workItem);
            }
            // The listeners above still see the item listed. Removal happens only while its work
            // is still found, so a repeated success event removes and notifies just once.
            IAsyncWork work = null;
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    work = getWork(workItem);
                    if (work != null) {
                        // remove(workItem) uses equals on the reported item, while the work was
                        // matched by local id.
                        mWorkItems.remove(workItem);
                        mWorks.remove(work);
                    }
                }
            }
            if (work != null) {
                mPersistent.removeItem(workItem);
                work.removeProgressListener(mMediateProgressListener);
                onWorkItemsChanged();
            }
        }

        // Starts at Ignored and folds each listener's answer into the result with
        // AsyncWork.accumulate. With no listeners, or after dispose, the result stays Ignored.
        public IAsyncWorkProgressListener.CheckErrorResult onCheckError(AsyncWorkItem workItem, AsyncWorkItem.WorkExecutionResult error) {
            IAsyncWorkProgressListener.CheckErrorResult result = IAsyncWorkProgressListener.CheckErrorResult.Ignored;
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                result = AsyncWork.accumulate(result, listener.onCheckError(workItem, error));
            }
            return result;
        }

        // Unlike success and cancel, a failed item stays in the lists and in the store.
        public void onFailed(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onFailed(workItem);
            }
        }

        public void onCanceled(AsyncWorkItem workItem) {
            List listeners = new LinkedList();
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    listeners.addAll(mProgressListeners);
                }
            }
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                IAsyncWorkProgressListener listener = (IAsyncWorkProgressListener) localIterator.next();
                listener.onCanceled(workItem);
            }
            // Same removal as on success: lists first under the lock, then the store, the mediator
            // detaches, and item listeners are told.
            IAsyncWork work = null;
            synchronized (AsyncWorksManager.this) {
                if (!mDisposed) {
                    work = getWork(workItem);
                    if (work != null) {
                        mWorkItems.remove(workItem);
                        mWorks.remove(work);
                    }
                }
            }
            if (work != null) {
                mPersistent.removeItem(workItem);
                work.removeProgressListener(mMediateProgressListener);
                onWorkItemsChanged();
            }
        }
    };

    /**
     * Every caller holds the manager lock while this iterates mWorks. The work is matched by local
     * id, not by object identity, and the result is null when no work matches.
     */
    final IAsyncWork getWork(AsyncWorkItem workItem) {
        Iterator localIterator = mWorks.iterator();
        while (localIterator.hasNext()) {
            IAsyncWork work = (IAsyncWork) localIterator.next();
            if (work.getWorkItem().getLocalId().equals(workItem.getLocalId())) {
                return work;
            }
        }
        return null;
    }

    /**
     * Signals only that the item list changed. Listeners re-read it through getWorkItems.
     */
    public interface IWorkItemsChangedListener {
        void onWorkItemsChanged();
    }
}
