/*
 * Creates the recommendation manager singleton. The constructor stores the context and account
 * manager, creates a RecommendAccountListener bound to this instance, and schedules a
 * RecommendPreReadyTask through DkApp.runPreReady. Unlike the favourites and cart managers, it
 * starts with a null account session.
 */
package com.evlerio.reader.domain.cloud;

import android.content.Context;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.domain.account.AccountListener;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;

import java.io.Serializable;

public class DkUserRecommendManager {
    private static DkUserRecommendManager sInstance;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * AccountManager
     */
    final AccountManager accountManager;

    /**
     * 推荐账户监听器
     */
    final AccountListener accountListener;

    /**
     * 推荐图书当前用户的Session
     */
    AccountSession accountSession;

    private DkUserRecommendManager(Context context, AccountManager accountManager, BookshelfManager manager) {
        // accountSession starts null here, so any code that reads it must allow for that.
        this.accountSession = null;
        this.context = context;
        this.accountManager = accountManager;
        this.accountListener = new RecommendAccountListener(this);

        // The pre-ready task is given this instance and runs whenever DkApp processes its
        // pre-ready queue.
        DkApp.get().runPreReady(new RecommendPreReadyTask(this));
    }

    public static void init(Context context, AccountManager accountManager,
                            BookshelfManager bookshelfManager) {
        // Each call replaces the singleton without checking for an existing one.
        sInstance = new DkUserRecommendManager(context, accountManager, bookshelfManager);
    }

    /**
     * A serializable per-account record; the private constructor limits creation to the enclosing
     * manager, and every field starts null or zero.
     */
    static class DkUserRecommendInfo implements Serializable {
        /**
         * 用户ID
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
        public long mTimeOut;

        private DkUserRecommendInfo() {
            mAccountUuid = null;
            mAccountName = null;

            mLatestFullRefreshTime = 0L;
            mTimeOut = 0L;
        }
    }
}
