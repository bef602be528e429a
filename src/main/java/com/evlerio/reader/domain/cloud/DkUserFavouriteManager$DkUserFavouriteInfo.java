package com.evlerio.reader.domain.cloud;

import java.io.Serializable;

/**
 * Per-account favourites metadata; mLatestFullRefreshTime of 0 means never fully refreshed.
 */
class DkUserFavouriteManager$DkUserFavouriteInfo implements Serializable {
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

    DkUserFavouriteManager$DkUserFavouriteInfo() {
        mAccountUuid = null;
        mAccountName = null;

        mLatestFullRefreshTime = 0L;
    }
}
