/*
 * Keeps the personal account's favourite book ids in memory and coordinates loading them.
 * ensureLoaded answers at once when data is loaded, clears the set when there is no personal
 * account, or starts one background FavouriteFetchTask. While that task runs, waiting callbacks
 * collect in loadTask, so concurrent callers share one fetch. Adding, checking and fetching
 * favourites go through AccountManager.runWithAccount with task objects that get this manager. The
 * fields those helper classes need are package-private. Listeners hear about refreshes, added
 * books and removed books.
 */
package com.evlerio.reader.domain.cloud;

import android.content.Context;

import com.evlerio.async.AsyncTaskRunner;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.async.callback.AsyncCallback;
import com.evlerio.reader.common.async.callback.AsyncCallbackList;
import com.evlerio.reader.domain.account.AccountListener;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.store.DkStoreBook;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 控制用户的收藏夹
 */
public class DkUserFavouriteManager {
    /**
     * Set by init; getInstance returns null before that.
     */
    private static DkUserFavouriteManager sInstance;

    /**
     * 上下文
     */
    final Context context;
    /**
     * AccountManager
     */
    final AccountManager accountManager;
    /**
     * 当前账户的session
     */
    AccountSession accountSession;

    /**
     * 账户监听器
     */
    final AccountListener accountListener;

    /**
     * 收藏夹监听器列表
     */
    private final LinkedList listeners;

    /**
     * 收藏的图书ID容器
     */
    HashSet favouriteIds;
    /**
     * 是否加载过
     */
    boolean loaded;

    /**
     * 等待收藏夹数据加载完成的回调
     */
    AsyncCallbackList loadTask;


    private DkUserFavouriteManager(Context context, AccountManager accountManager) {
        this.listeners = new LinkedList();
        this.favouriteIds = new HashSet();
        this.loaded = false;
        this.loadTask = null;

        this.context = context;
        this.accountManager = accountManager;

        this.accountListener = new FavouriteAccountListener(this);
        // The session wraps whatever personal account exists at construction time.
        this.accountSession = new AccountSession(this.accountManager.getAccount(PersonalAccount.class));

        // Start-up work is handed to DkApp's pre-ready queue rather than run in the constructor.
        DkApp.get().runPreReady(new FavouritePreReadyTask(this));
    }

    public static void init(Context context, AccountManager accountManager) {
        // Each call replaces the instance without any check, so init is expected to run once.
        sInstance = new DkUserFavouriteManager(context, accountManager);
    }

    public static DkUserFavouriteManager getInstance() {
        return sInstance;
    }

    public void addListener(FavouriteListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(FavouriteListener listener) {
        this.listeners.remove(listener);
    }

    public int getFavouriteCount() {
        return this.favouriteIds.size();
    }

    public boolean isFavourite(String bookId) {
        return this.favouriteIds.contains(bookId);
    }

    /**
     * Three cases: already loaded, so the callback runs at once; no personal account, so the set
     * is emptied, marked loaded and listeners are refreshed; otherwise a fetch is joined or
     * started.
     */
    public void ensureLoaded(AsyncCallback callback) {
        if (this.loaded) {
            callback.onResult(null);
        } else if (!this.accountManager.hasAccount(PersonalAccount.class)) {
            this.favouriteIds.clear();
            this.loaded = true;

            notifyRefreshed();
            callback.onResult(null);
        } else {
            // While a fetch is pending, later callers join its callback list instead of starting a
            // second task.
            if (this.loadTask != null) {
                this.loadTask.addCallback(callback);
            } else {
                this.loadTask = new AsyncCallbackList();
                this.loadTask.addCallback(callback);

                // The task receives the session current when the fetch starts, not any session
                // assigned afterwards.
                AccountSession session = this.accountSession;
                AsyncTaskRunner.execute(new FavouriteFetchTask(this, session), new Void[0]);
            }
        }
    }

    public void addFavourite(final DkStoreBook book, final FavouriteAddCallback callback) {
        assert (book != null);
        assert (callback != null);

        this.accountManager.runWithAccount(PersonalAccount.class,
                new AddFavouriteTask(this, callback, book));
    }

    public void checkFavourite(String bookId, FavouriteCheckCallback callback) {
        this.accountManager.runWithAccount(PersonalAccount.class,
                new CheckFavouriteTask(this, callback, bookId));
    }

    /**
     * Does nothing while the account session is fresh; otherwise it waits for loading before the
     * callback handles the book.
     */
    protected void ensureFavourite(final DkStoreBook book) {
        if (this.accountSession.isFresh()) {
            return;
        }

        ensureLoaded(new EnsureFavouriteCallback(this, book));
    }

    public void loadFavourites(AsyncCallback callback) {
        fetchFavourites(false, false, new LoadFavouritesCallback(this, callback));
    }

    /**
     * A refresh happens when forced or when the session is stale. external chooses the cloud path,
     * which always asks for all items, over the account path. A fresh session without force fails
     * at once with an empty message.
     */
    public void fetchFavourites(boolean forceRefresh, boolean external, FavouriteFetchCallback callback) {
        if ((forceRefresh) || (!this.accountSession.isFresh())) {
            if (external) {
                fetchFavouritesFromCloud(true, forceRefresh, callback);
            } else {
                fetchFavouritesForAccount(forceRefresh, callback);
            }
        } else {
            callback.onFailure("");
        }
    }

    private void fetchFavouritesFromCloud(boolean loadAll, boolean forceRefresh, FavouriteFetchCallback callback) {
        // Without force, a missing personal account fails at once with an empty message; a forced
        // refresh goes to runWithAccount anyway.
        if ((!forceRefresh) && (!this.accountManager.hasAccount(PersonalAccount.class))) {
            callback.onFailure("");
        } else {
            this.accountManager.runWithAccount(PersonalAccount.class,
                    new FetchFavouritesCallback(this, callback, loadAll, forceRefresh));
        }
    }

    private void fetchFavouritesForAccount(boolean forceRefresh, FavouriteFetchCallback callback) {
        this.accountManager.runWithAccount(PersonalAccount.class,
                new FetchAccountFavouritesCallback(this, callback, forceRefresh));
    }

    /**
     * Listeners are kept in a plain LinkedList, so none may add or remove listeners from inside a
     * callback, or the iterator throws ConcurrentModificationException.
     */
    final void notifyRefreshed() {
        for (FavouriteListener listener : (LinkedList<FavouriteListener>) this.listeners) {
            listener.onRefresh();
        }
    }

    private void notifyBookAdded(DkStoreBook book) {
        for (FavouriteListener listener : (LinkedList<FavouriteListener>) this.listeners) {
            listener.onBookAdded(book);
        }
    }

    private void notifyBookRemoved(String bookId) {
        for (FavouriteListener listener : (LinkedList<FavouriteListener>) this.listeners) {
            listener.onBookRemoved(bookId);
        }
    }

    /**
     * Converts the query's items to an array in the order the query returns them; an empty query
     * gives an empty array.
     */
    private DkStoreBook[] queryBooks(FavouriteQuery query) {
        DkStoreBook[] items = new DkStoreBook[0];
        return (DkStoreBook[]) query.queryItems().toArray(items);
    }

    /**
     * A serializable record of which account the favourites belong to; it starts with null names
     * and a zero refresh time.
     */
    static class DkUserFavouriteInfo implements Serializable {
        /**
         *  用户ID
         */
        public String mAccountUuid;
        /**
         * 用户名
         */
        public String mAccountName;

        /**
         * 上次刷新时间
         */
        public long mLatestFullRefreshTime;

        DkUserFavouriteInfo() {
            mAccountUuid = null;
            mAccountName = null;

            mLatestFullRefreshTime = 0L;
        }
    }
}
