package com.evlerio.reader.domain.cloud;

import java.io.Serializable;

/**
 * 保存书城购物车相关信息的实体
 */
class DkUserShoppingCartManager$DkUserShoppingCartInfo implements Serializable {
    public String mAccountUuid;
    public String mAccountName;

    public long mLatestFullRefreshTime;

    /**
     * Per-account cart metadata; a refresh time of 0 means no full refresh yet.
     */
    DkUserShoppingCartManager$DkUserShoppingCartInfo() {
        mAccountUuid = null;
        mAccountName = null;
        mLatestFullRefreshTime = 0L;
    }
}
