/*
 * Orders AdCellCache's list so that index 0 is the cell the pick methods try first.
 */
package com.xiaomi.miui.ad.blocker;

import com.xiaomi.miui.ad.device.AdCellWrapper;

import java.util.Comparator;

class CellPriorityComparator implements Comparator {
    final AdCellCache cache;

    CellPriorityComparator(AdCellCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByPriority((AdCellWrapper) lhs, (AdCellWrapper) rhs);
    }

    // higher priority first; on equal priority the earlier shown cell first
    public int compareByPriority(AdCellWrapper lhs, AdCellWrapper rhs) {
        if (lhs.getPriority() == rhs.getPriority()) {
            // Example: both at priority 3, lhs last shown at 500 and rhs at 900, give -signum(400)
            // = -1, so lhs, shown longer ago, comes first.
            return -Long.signum(rhs.getLatestShowTime() - lhs.getLatestShowTime());
        }
        // Example: lhs priority 2 and rhs priority 7 give signum(5) = 1, so rhs comes first.
        return Long.signum(rhs.getPriority() - lhs.getPriority());
    }
}
