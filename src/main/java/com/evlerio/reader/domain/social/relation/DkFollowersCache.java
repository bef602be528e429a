/*
 * Caches follower information per account and makes sure every record read back carries that
 * account's UUID and name. The cache key joins a fixed prefix with the account UUID, so each
 * account has its own entry. queryInfo routes through loadFollowersInfo. That method reads the
 * stored record from the parent cache, fills any missing identity fields from the session, and
 * writes the record back with updateInfo before returning it.
 */
package com.evlerio.reader.domain.social.relation;

import android.text.TextUtils;

import com.evlerio.reader.common.cache.CacheStrategy;
import com.evlerio.reader.common.cache.InfoCache;
import com.evlerio.reader.domain.account.AccountSession;

import java.io.Serializable;

public class DkFollowersCache extends InfoCache {
    private final AccountSession account;

    public DkFollowersCache(AccountSession account) {
        super(new StringBuilder().append("FollowersCachePrefix_").append(account.accountUuid).toString(), CacheStrategy.DEFAULT, new FollowersInfoCreator(), 0);
        this.account = account;
    }

    @Override
    public Object queryInfo() {
        // Overridden so that callers of the generic query also get the record with its identity
        // fields filled in.
        return loadFollowersInfo();
    }

    public DkFollowersInfo loadFollowersInfo() {
        DkFollowersInfo followersInfo = (DkFollowersInfo) super.queryInfo();
        // Fill in missing account details and persist them
        if (TextUtils.isEmpty(followersInfo.mAccountUuid) || TextUtils.isEmpty(followersInfo.mAccountName)) {
            followersInfo.mAccountUuid = this.account.accountUuid;
            followersInfo.mAccountName = this.account.accountName;
            updateInfo(followersInfo);
        }
        return followersInfo;
    }

    public static class DkFollowersInfo implements Serializable {
        public String mAccountName;
        public String mAccountUuid;
        public String[] mNewFollowerIds;

        public DkFollowersInfo() {
            this.mAccountUuid = null;
            this.mAccountName = null;
            // Starts as an empty array rather than null.
            this.mNewFollowerIds = new String[0];
        }
    }
}
