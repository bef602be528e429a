/*
 * Keeps the personal account's shopping-cart book ids in memory and routes cart operations.
 * Operations for a signed-in non-local account go straight through AccountManager.runWithAccount.
 * Operations for a local or absent account first pass through ensureLoaded, which runs at most one
 * CartFetchTask at a time and queues waiting callbacks in loadTask. accountSession.isFresh decides
 * whether a refresh is needed in the two-argument ensureLoaded, fetchCart and checkBooksInCart.
 * Helper callback classes get this manager and use its package-private fields. Listeners hear
 * about refreshes, added books and removed books.
 */
package com.evlerio.reader.domain.cloud;

import android.content.Context;

import com.evlerio.async.AsyncTaskRunner;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.async.callback.AsyncCallback;
import com.evlerio.reader.common.async.callback.AsyncCallbackList;
import com.evlerio.reader.domain.account.AccountInfo;
import com.evlerio.reader.domain.account.AccountListener;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.store.DkStoreBook;
import com.evlerio.reader.domain.store.DkStoreBookDetail;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DkUserShoppingCartManager {
    /**
     * Set by init; getInstance returns null until then.
     */
    private static DkUserShoppingCartManager sInstance;

    final Context context;
    /**
     * AccountManager
     */
    final AccountManager accountManager;
    /**
     * 当前账户的CartSession
     */
    AccountSession accountSession;
    /**
     * 账户变更监听器
     */
    final AccountListener accountListener;

    /**
     * 监听器列表
     */
    private final LinkedList listeners;

    /**
     * 书籍Id容器
     */
    HashSet cartBookIds;
    /**
     * 是否已经取得了用户的购物车数据了
     */
    boolean loaded;
    /**
     * 等待购物车数据加载完成的回调
     */
    AsyncCallbackList loadTask;

    /**
     * 购物车管理器构造器
     */
    private DkUserShoppingCartManager(Context context, AccountManager accountManager) {
        this.listeners = new LinkedList();

        this.cartBookIds = new HashSet();
        this.loaded = false;
        this.loadTask = null;

        this.context = context;
        this.accountManager = accountManager;

        this.accountListener = new ShoppingAccountListener(this);

        // The pre-ready task is scheduled before accountSession is assigned below.
        DkApp.get().runPreReady(new CartPreReadyTask(this));

        // The session comes from the AccountManager singleton, not from the constructor's
        // accountManager argument.
        this.accountSession = new AccountSession(AccountManager.getInstance().getAccount(PersonalAccount.class));
    }

    public static void init(Context context, AccountManager accountManager) {
        sInstance = new DkUserShoppingCartManager(context, accountManager);
    }

    public static DkUserShoppingCartManager getInstance() {
        return sInstance;
    }

    public void addListener(ShoppingCartListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ShoppingCartListener listener) {
        this.listeners.remove(listener);
    }

    public int getCartCount() {
        return this.cartBookIds.size();
    }

    public boolean isInCart(String bookId) {
        return this.cartBookIds.contains(bookId);
    }

    /**
     * Unlike the favourites manager, this version does not check for an account: whenever data is
     * not loaded it joins or starts a CartFetchTask.
     */
    public void ensureLoaded(AsyncCallback callback) {
        // 已经加载过用户购物车数据，执行回调
        if (this.loaded) {
            callback.onResult(null);
        } else {
            // 已有加载任务，添加新的回调
            if (this.loadTask != null) {
                this.loadTask.addCallback(callback);
            } else {
                // 新建一个回调任务
                this.loadTask = new AsyncCallbackList();
                // 添加新的回调
                this.loadTask.addCallback(callback);

                AccountSession session = this.accountSession;
                // 执行加载购物车的任务
                AsyncTaskRunner.execute(new CartFetchTask(this, session), new Void[0]);
            }
        }
    }

    /**
     * A non-local account adds through runWithAccount. A local account or no account at all loads
     * the cart first, then adds locally through AddBookLocalCallback.
     */
    public void addBook(CartAddCallback callback, DkStoreBook book) {
        assert (callback != null);
        // 取得当前账户
        AccountInfo accountInfo = this.accountManager.getAccount(PersonalAccount.class);
        // 非本地账户
        if ((accountInfo != null) && (!accountInfo.isLocalAccount())) {
            // 拥有账户直接执行添加书籍到购物车的回调
            this.accountManager.runWithAccount(PersonalAccount.class,
                    new AddBookAccountCallback(this, book, callback));
        }
        // 本地账户或者为空
        else {
            // 先加载用户购物车数据
            ensureLoaded(new AddBookLocalCallback(this, book, callback));
        }
    }

    /**
     * Only a local account goes through ensureLoaded here. A null account takes the runWithAccount
     * path, whereas addBook sends a null account through ensureLoaded.
     */
    public void removeBooks(CartRemoveCallback callback, String... bookIds) {
        AccountInfo accountInfo = this.accountManager.getAccount(PersonalAccount.class);
        // 本地账户
        if ((accountInfo != null) && (accountInfo.isLocalAccount())) {
            ensureLoaded(new RemoveBooksAsyncCallback(this, bookIds, callback));
        } else {
            // 其他直接删除
            this.accountManager.runWithAccount(PersonalAccount.class,
                    new RemoveBooksAccountCallback(this, bookIds, callback));
        }
    }

    /**
     * A fresh session answers at once without checking whether the cart is loaded; otherwise
     * LoadCartCallback runs after loading and takes the fromServer flag.
     */
    public void ensureLoaded(AsyncCallback callback, boolean fromServer) {
        // 当前用户数据session有效
        if (this.accountSession.isFresh()) {
            callback.onResult(null);
        } else {
            // 否则加载"购物车"数据
            ensureLoaded(new LoadCartCallback(this, fromServer, callback));
        }
    }

    /**
     * Both branches wait for ensureLoaded. A stale session continues with a fetch honouring
     * isLoadAll and fromServer, and a fresh one answers from local data.
     */
    public void fetchCart(boolean isLoadAll, boolean fromServer, CartFetchCallback callback) {
        // 是否刷新了账户数据
        if (!this.accountSession.isFresh()) {
            ensureLoaded(new FetchCartCallback(this, fromServer, isLoadAll, callback));
        } else {
            ensureLoaded(new FetchCartLocalCallback(this, callback));
        }
    }

    public void queryBook(DkStoreBook book, CartQueryCallback callback) {
        assert (book != null);
        assert (callback != null);

        this.accountManager.runWithAccount(PersonalAccount.class,
                new QueryBookCallback(this, book, callback));
    }

    /**
     * The detail is handled only after cart data is loaded.
     */
    public void addCartItem(final DkStoreBookDetail detail) {
        ensureLoaded(new AddCartItemCallback(this, detail));
    }

    public void removeCartItems(String[] bookIds, CartRemoveCallback callback) {
        ensureLoaded(new RemoveCartItemsCallback(this, bookIds, callback));
    }

    /**
     * Skipped while the session is fresh. Otherwise the books' uuids are collected in order and
     * removed from the cart. Example: books [A, B] give the ids [A's uuid, B's uuid]; an empty
     * array leads to a removal with no ids.
     */
    public void checkBooksInCart(DkStoreBook[] books) {
        if (this.accountSession.isFresh()) {
            return;
        }

        String[] bookIds = new String[books.length];
        for (int i = 0; i < bookIds.length; i++) {
            bookIds[i] = books[i].getBookUuid();
        }

        removeCartItems(bookIds, new CheckBooksRemoveCallback(this));
    }

    /**
     * Always runs against the personal account, passing fromServer to the account callback.
     */
    private void fetchCartFromCloud(boolean fromServer, CartFetchCallback callback) {
        this.accountManager.runWithAccount(PersonalAccount.class,
                new FetchCartFromAccountCallback(this, callback, fromServer));
    }

    /**
     * Runs against the personal account with the loading flags and the caller's callback bundled
     * into one callback object.
     */
    final void fetchCartForAccount(boolean isLoadAll, boolean fromServer, CartFetchCallback callback) {
        this.accountManager.runWithAccount(PersonalAccount.class,
                new FetchCartForAccountCallback(this, fromServer, callback, isLoadAll));
    }

    /**
     * Listeners are in a plain LinkedList, so none may add or remove listeners from inside these
     * callbacks, or iteration throws ConcurrentModificationException.
     */
    final void notifyRefreshed() {
        for (ShoppingCartListener listener : (LinkedList<ShoppingCartListener>) this.listeners) {
            listener.onRefresh();
        }
    }

    private void notifyBookAdded(DkStoreBook book) {
        for (ShoppingCartListener listener : (LinkedList<ShoppingCartListener>) this.listeners) {
            listener.onBookAdded(book);
        }
    }

    private void notifyBookRemoved(String... bookIds) {
        for (ShoppingCartListener listener : (LinkedList<ShoppingCartListener>) this.listeners) {
            listener.onBookRemoved(bookIds);
        }
    }

    /**
     * Copies the query result into a new list before reversing it, so the query's own list keeps
     * its order. Example: items [a, b, c] become the array [c, b, a].
     */
    private DkStoreBook[] queryBooks(CartQuery query) {
        List queryItems = new LinkedList(query.queryItems());
        Collections.reverse(queryItems);
        return (DkStoreBook[]) queryItems.toArray(new DkStoreBook[0]);
    }

    /**
     * 保存书城购物车相关信息的实体
     */
    static class DkUserShoppingCartInfo implements Serializable {
        public String mAccountUuid;
        public String mAccountName;

        public long mLatestFullRefreshTime;

        DkUserShoppingCartInfo() {
            mAccountUuid = null;
            mAccountName = null;
            mLatestFullRefreshTime = 0L;
        }
    }
}
