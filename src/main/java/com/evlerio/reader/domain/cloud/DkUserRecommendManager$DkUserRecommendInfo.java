package com.evlerio.reader.domain.cloud;

import java.io.Serializable;

/**
 * Per-account recommendation metadata; both times start at 0 until they are set.
 */
class DkUserRecommendManager$DkUserRecommendInfo implements Serializable {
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
    /**
     * Starts at 0; its unit is not fixed by this code.
     */
    public long mTimeOut;

    private DkUserRecommendManager$DkUserRecommendInfo() {
        mAccountUuid = null;
        mAccountName = null;

        mLatestFullRefreshTime = 0L;
        mTimeOut = 0L;
    }
}
