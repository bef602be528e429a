/*
 * Orders ad cells by expiry time, earliest first, for AdCellCache.evictOldest.
 */
package com.xiaomi.miui.ad.blocker;

import com.xiaomi.miui.ad.device.AdCellWrapper;

import java.util.Comparator;

class CellExpiryComparator implements Comparator {
    final AdCellCache cache;

    CellExpiryComparator(AdCellCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByExpiry((AdCellWrapper) lhs, (AdCellWrapper) rhs);
    }

    public int compareByExpiry(AdCellWrapper lhs, AdCellWrapper rhs) {
        // Example: lhs expiring at 100 and rhs at 250 give cmp 150, so the result is -1 and lhs
        // sorts first.
        long cmp = rhs.getExpiredTime() - lhs.getExpiredTime();
        return -Long.signum(cmp);
    }
}
