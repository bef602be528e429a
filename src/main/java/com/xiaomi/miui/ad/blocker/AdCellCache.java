/*
 * Holds the ad cells the device can show and picks one for display. The cells sit in one list,
 * kept in priority order and mirrored in AdCellStore. The constructor loads the store once; it
 * keeps cells whose images are present and deletes the rest along with their images. Later adds,
 * priority changes and trims write through to the store and keep the list ordered. The pick
 * methods walk that order and fall back to an expired cell when no fresh one fits, queueing
 * background tasks for cleanup and for cells lacking images. Every public method that touches the
 * list is synchronized on the singleton.
 */
package com.xiaomi.miui.ad.blocker;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miui.ad.database.AdCellStore;
import com.xiaomi.miui.ad.device.AdCellWrapper;
import com.xiaomi.miui.ad.manager.AdManager;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.task.AdCompleteTask;
import com.xiaomi.miui.ad.task.AdThreadPool;
import com.xiaomi.miui.ad.task.CacheClearTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class AdCellCache {
    private static AdCellCache instance;

    /**
     * The pick methods, findCell and trim rely on this order, with index 0 holding the best cell,
     * so anything that adds a cell or changes a priority calls sortByPriority afterwards.
     */
    private ArrayList cells;
    private AdCellStore cellStore;

    public static synchronized AdCellCache getInstance() {
        if (instance == null)
            instance = new AdCellCache();
        return instance;
    }

    /**
     * AppContextHolder must hold a context before the first getInstance call, since the store is
     * opened with it. Cells without images never enter the list, and their store rows are deleted,
     * so they are not loaded again.
     */
    private AdCellCache() {
        cellStore = AdCellStore.getInstance(AppContextHolder.getContext());
        cells = new ArrayList();
        for (AdCellWrapper cell : cellStore.getAllCells()) {
            if (cell.isImageAvailable()) {
                cells.add(cell);
            } else {
                removeCell(cell);
            }
        }
        sortByPriority();
    }

    /**
     * Runs the same scan as pickCell but considers only cells whose ad id is in adIdSet; a null or
     * empty set gives null without scanning. Example, all of one type: with set {a1} and list [a2
     * fresh, a1 expired with images, a1 fresh with images], a2 is skipped and the expired a1
     * becomes the fallback. The fresh a1 is then marked shown and returned, with a cleanup queued.
     */
    public synchronized AdCellWrapper pickCellFromSet(Set adIdSet, AdCell.AdType adType, String mark) {
        AdCellWrapper best = null;
        AdCellWrapper expiredCellWrapper = null;
        if (cells.size() > 0 && adIdSet != null && adIdSet.size() > 0) {
            Iterator iterator = cells.iterator();
            while (iterator.hasNext()) {
                AdCellWrapper cellWrapper = (AdCellWrapper) iterator.next();
                if (!cellWrapper.getAdType().equals(adType) || !adIdSet.contains(cellWrapper.getAdId())) {
                    continue;
                }

                // the first expired cell whose mark matches is kept as a fallback
                if (cellWrapper.isExpired() && cellWrapper.isImageAvailable()) {
                    if (null == expiredCellWrapper && matchesMark(cellWrapper, mark)) {
                        expiredCellWrapper = cellWrapper;
                    }
                    continue;
                }

                if (cellWrapper.isImageAvailable()) {
                    if (!matchesMark(cellWrapper, mark)) {
                        continue;
                    }
                    if (null != expiredCellWrapper) {
                        // we do another cleanup
                        AdThreadPool.getInstance().execute(new CacheClearTask());
                    }
                    cellWrapper.markShown();
                    Log.d("Ad SDK", "Ad Cell For Display : " + cellWrapper.build().toString());
                    return cellWrapper;
                }

                // Reached for a cell of the right id and type whose images are missing, expired or
                // not. An AdCompleteTask is queued and the scan goes on, so one call can queue
                // several such tasks.
                AdThreadPool.getInstance().execute(new AdCompleteTask(cellWrapper));
            }
            // Reached only when no fresh cell qualified. The expired fallback, whose mark matched, is
            // used and a cleanup is queued.
            if (null != expiredCellWrapper) {
                if (!matchesMark(expiredCellWrapper, mark)) {
                    return null;
                }
                expiredCellWrapper.markShown();
                best = expiredCellWrapper;
                Log.d("Ad SDK", "Expired " + "Ad Cell For Display : " + best.build().toString());
                AdThreadPool.getInstance().execute(new CacheClearTask());
            }
        }
        return best;
    }

    /**
     * Expired cells with images are never returned at once; only the first one whose mark fits is
     * kept as a fallback. The first unexpired cell with images and a fitting mark is marked shown
     * and returned. If a fallback had already been seen, a CacheClearTask is also queued. Returns
     * null on an empty list or when nothing fits.
     */
    public synchronized AdCellWrapper pickCell(AdCell.AdType adType, String mark) {
        AdCellWrapper best = null;
        AdCellWrapper expiredCellWrapper = null;
        if (cells.size() > 0) {
            Iterator iterator = cells.iterator();
            while (iterator.hasNext()) {
                AdCellWrapper cellWrapper = (AdCellWrapper) iterator.next();
                if (!cellWrapper.getAdType().equals(adType)) {
                    continue;
                }

                // Example: an expired EvlerioFullScreenAd cell with mark "x", scanned for mark
                // "y", is skipped entirely, neither kept as fallback nor returned.
                if (cellWrapper.isExpired() && cellWrapper.isImageAvailable()) {
                    if (null == expiredCellWrapper && matchesMark(cellWrapper, mark)) {
                        expiredCellWrapper = cellWrapper;
                    }
                    continue;
                }

                if (cellWrapper.isImageAvailable()) {
                    if (!matchesMark(cellWrapper, mark)) {
                        continue;
                    }
                    if (null != expiredCellWrapper) {
                        AdThreadPool.getInstance().execute(new CacheClearTask());
                    }
                    cellWrapper.markShown();
                    Log.d("Ad SDK", "Ad Cell For Display : " + cellWrapper.build().toString());
                    return cellWrapper;
                }

                // Cells without images queue an AdCompleteTask and do not stop the scan.
                AdThreadPool.getInstance().execute(new AdCompleteTask(cellWrapper));
            }
            if (null != expiredCellWrapper) {
                if (!matchesMark(expiredCellWrapper, mark)) {
                    return null;
                }
                expiredCellWrapper.markShown();
                best = expiredCellWrapper;
                Log.d("Ad SDK", "Expired " + "Ad Cell For Display : " + best.build().toString());
                AdThreadPool.getInstance().execute(new CacheClearTask());
            }
        }
        return best;
    }

    /**
     * Returns the first cell in priority order with this id and type, whatever its expiry or
     * images, and does not mark it shown. adId must not be null, since equals is called on it.
     */
    public synchronized AdCellWrapper findCell(String adId, AdCell.AdType adType) {
        if (cells.size() > 0) {
            for (Iterator iterator = cells.iterator(); iterator.hasNext(); ) {
                AdCellWrapper cell = (AdCellWrapper) iterator.next();
                if (cell.getAdType().equals(adType) && adId.equals(cell.getAdId())) {
                    return cell;
                }
            }

        }

        return null;
    }

    /**
     * Only EvlerioFullScreenAd cells carry a mark. A cell with a non-empty mark needs an equal
     * mark. A cell without one needs an empty or null mark. Every other type always matches.
     */
    private boolean matchesMark(AdCellWrapper cellWrapper, String mark) {
        switch (cellWrapper.getAdType()) {
            case EvlerioFullScreenAd: {
                if (!TextUtils.isEmpty(cellWrapper.getEvlerioFullScreenAdContent().getMark())) {
                    return cellWrapper.getEvlerioFullScreenAdContent().getMark().equals(mark);
                }
                return TextUtils.isEmpty(mark);
            }
            default: {
                return true;
            }
        }

    }

    public synchronized boolean hasCells() {
        return cells.size() > 0;
    }

    /**
     * A cell without images is ignored: it is neither listed nor stored.
     */
    public synchronized void addCell(AdCellWrapper adCell) {
        if (adCell.isImageAvailable()) {
            Iterator iterator = cells.iterator();
            while (iterator.hasNext()) {
                AdCellWrapper cellWrapper = (AdCellWrapper) iterator.next();
                // Replacement happens only when the new cell reports shouldRefresh. Then the first
                // listed cell with the same id and type hands its show state to the new one and
                // leaves the list. Otherwise an existing cell with that id and type stays beside
                // the new one.
                if (!(adCell.shouldRefresh() &&
                        cellWrapper.getAdId().equals(adCell.getAdId()) &&
                        cellWrapper.getAdType().equals(adCell.getAdType()))) {
                    continue;
                }
                adCell.copyShowStateFrom(cellWrapper);
                iterator.remove();
                break;
            }

            cells.add(adCell);
            cellStore.insertCell(adCell);
            sortByPriority();
        }
    }

    /**
     * Every listed cell with this id and type gets lowerPriority and is saved to the store. The
     * list is then re-sorted; nothing is removed.
     */
    public synchronized void expireCells(String adId, AdCell.AdType adType) {
        AdCellWrapper cell;
        for (Iterator iterator = cells.iterator(); iterator.hasNext(); ) {
            cell = (AdCellWrapper) iterator.next();
            if (cell.getAdId().equals(adId) && cell.getAdType().equals(adType)) {
                cell.lowerPriority();
                cellStore.updateCell(cell);
            }
        }

        sortByPriority();
    }

    /**
     * Same as expireCells but uses lowerPriorityByStep.
     */
    public synchronized void discardCells(String adId, AdCell.AdType adType) {
        AdCellWrapper cell;
        for (Iterator iterator = cells.iterator(); iterator.hasNext(); ) {
            cell = (AdCellWrapper) iterator.next();
            if (cell.getAdId().equals(adId) && cell.getAdType().equals(adType)) {
                cell.lowerPriorityByStep();
                cellStore.updateCell(cell);
            }
        }

        sortByPriority();
    }

    /**
     * Removes each cell that reports shouldRefresh, deleting its store row and images. The cell at
     * index 0 is saved beforehand. If trimming empties the list, that cell is put back and
     * reinserted into the store, so trim never leaves a non-empty cache empty. Removal keeps the
     * order, so no re-sort is needed.
     */
    public synchronized void trim() {
        if (cells.size() <= 0) return;


        AdCellWrapper replacementCellWrapper = (AdCellWrapper) cells.get(0);
        Iterator iterator = cells.iterator();

        while (iterator.hasNext()) {
            AdCellWrapper cellWrapper = (AdCellWrapper) iterator.next();
            if (cellWrapper.shouldRefresh()) {
                iterator.remove();
                removeCell(cellWrapper);
            }
        }

        if (cells.size() <= 0) {
            cells.add(replacementCellWrapper);
            cellStore.insertCell(replacementCellWrapper);
        }
    }

    /**
     * Sorts by expiry time, earliest first, and deletes the images of the first half of the cells,
     * rounded down. With 5 cells, the 2 that expire soonest lose their images. The cells stay in
     * the list but fail isImageAvailable afterwards, and the list is put back in priority order.
     */
    public synchronized void evictOldest() {
        sortByExpiry();

        int savedCount = cells.size();

        if (AdManager.debug) {
            Log.d("Ads SDK", "!!!!!!!!!!!!!!!");
            for (int j = 0; j < savedCount; j++) {
                Log.d("Ads SDK", "expired time: " + ((AdCellWrapper) cells.get(j)).getExpiredTime());
            }
            Log.d("Ads SDK", "!!!!!!!!!!!!!!!");
        }

        for (int i = 0; i < savedCount / 2; i++) {
            AdCellWrapper adCell = (AdCellWrapper) cells.get(i);
            adCell.deleteImages();
        }
        sortByPriority();
    }

    /**
     * Leaves the list untouched: callers either never listed the cell or have already removed it
     * through their iterator.
     */
    private void removeCell(AdCellWrapper cellWrapper) {
        cellStore.deleteCell(cellWrapper);
        cellWrapper.deleteImages();
    }

    private void sortByPriority() {
        Collections.sort(cells, new CellPriorityComparator(this));
    }

    private void sortByExpiry() {
        Collections.sort(cells, new CellExpiryComparator(this));
    }

}
