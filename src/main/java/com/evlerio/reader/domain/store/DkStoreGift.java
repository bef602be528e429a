/*
 * Wraps a server gift record and exposes its coupons as a count, indexed access that builds a new
 * DkStoreCoupon on each call, and the combined value of all coupons.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.evlerio.DkStoreCouponInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreGiftInfo;

import java.io.Serializable;

public class DkStoreGift implements Serializable {

    private final DkStoreGiftInfo mGiftInfo;

    public DkStoreGift(DkStoreGiftInfo giftInfo) {
        mGiftInfo = giftInfo;
    }

    public int getCouponCount() { return mGiftInfo.mCoupons.length; }

    public DkStoreCoupon getCoupon(int i) { return new DkStoreCoupon(mGiftInfo.mCoupons[i]); }

    /**
     * Adds each coupon's value as an int, so coupons worth 5 and 10 give 15, and a gift with no
     * coupons gives 0.
     */
    public int getTotalValue() {
        int total = 0;
        for (DkStoreCouponInfo coupon : mGiftInfo.mCoupons) {
            total += coupon.mValue;
        }
        return total;
    }
}
