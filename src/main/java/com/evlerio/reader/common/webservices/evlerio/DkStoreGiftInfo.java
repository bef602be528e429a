/*
 * Serializable holder for coupons. The array starts empty rather than null.
 */
package com.evlerio.reader.common.webservices.evlerio;

import java.io.Serializable;

public class DkStoreGiftInfo implements Serializable {
    public DkStoreCouponInfo[] mCoupons;

    public DkStoreGiftInfo() {
        this.mCoupons = new DkStoreCouponInfo[0];
    }
}
