/*
 * Checks the display and builds full-screen book ads. It accepts the display only at one of two
 * density and width pairs, asks the shared AdManager for an EvlerioFullScreenAd cell for a book,
 * and wraps the cell's content in a FullScreenAdView that reports clicks to the stored
 * UrlClickListener. The preload, requestAd and release calls pass straight through to AdManager.
 * Apart from the listener and the AdManager reference, the manager keeps no ad state.
 */
package com.xiaomi.miui.ad.click;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miui.ad.blocker.AdManager;
import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.device.AdCellWrapper;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.listener.UrlClickListener;
import com.xiaomi.miui.ad.proto.AdCell;

import org.json.JSONObject;

/**
 * @hide
 */
public class FullScreenAdManager {
    private static FullScreenAdManager instance = null;
    private AdManager adManager;
    private UrlClickListener listener;

    private FullScreenAdManager(UrlClickListener urlClickListener) {
        this.adManager = AdManager.getInstance();
        this.listener = urlClickListener;
    }

    /**
     * Creates the singleton under the class lock; the listener from the first call is kept, and
     * listeners passed later are ignored.
     */
    public synchronized static FullScreenAdManager getInstance(UrlClickListener urlClickListener) {
        if (instance == null) {
            instance = new FullScreenAdManager(urlClickListener);
        }

        return instance;
    }

    /**
     * @param bookId   book ID
     * @param bookInfo bookInfo
     * @param mark     mark passed on to the ad lookup
     * @return the ad view, or null
     */
    public FullScreenAdView createView(String bookId, JSONObject bookInfo, String mark) {
        // The screen check comes first, so no cell is requested on an unsupported display.
        if (!isScreenSupported()) {
            Log.d("Ad SDK", "手机屏幕dpi不合适");
            return null;
        }

        AdCell.EvlerioFullScreenAdContent content = fetchContent(bookId, bookInfo, mark);

        if (content == null) {
            Log.d("Ad SDK", "没有找到可以展示的广告");
            return null;
        } else {
            // The view gets its context from AppContextHolder and a BookInfo built from the same
            // id and JSON used for the lookup.
            return new FullScreenAdView(AppContextHolder.getContext(), content, DeviceInfo.buildBookInfo(bookId, bookInfo), listener);
        }
    }

    /**
     * @return true or false
     */
    public boolean canShow() {
        // Both must hold: AdManager reports cells and the screen passes the check; this does not
        // confirm that a given book has an image.
        return adManager.hasCells() && isScreenSupported();
    }

    /**
     * @param bookID book ID
     * @param bookInfo bookInfo
     */
    public void preload(String bookID, JSONObject bookInfo) {
        adManager.preCacheForEntrance(bookID, bookInfo, AdCell.AdType.EvlerioFullScreenAd);
    }

    /**
     * @param bookID   book ID
     * @param adType   ad type
     */
    public void requestAd(String bookID, AdCell.AdType adType) {
        adManager.expireCells(bookID, adType);
    }

    /**
     * recycle resources
     */
    public void release() {
        adManager.cleanup();
    }

    private AdCell.EvlerioFullScreenAdContent fetchContent(String bookId, JSONObject bookInfo, String mark) {
        AdCell.EvlerioFullScreenAdContent result = null;
        // An empty or null bookId returns null without querying AdManager; a cell without an
        // available image also returns null, which makes createView return null.
        if (!TextUtils.isEmpty(bookId)) {
            AdCellWrapper wrapper = adManager.getCell(AdCell.AdType.EvlerioFullScreenAd, bookId, bookInfo, mark);
            if (wrapper != null && wrapper.isImageAvailable()) {
                result = wrapper.getEvlerioFullScreenAdContent();
            }
        }
        return result;
    }

    private boolean isScreenSupported() {
        // Exactly two pairs pass, density 480 with width 1080 or density 320 with width 720; any
        // other pair, e.g. 480 with 1440, fails.
        return ((DeviceInfo.displayDensity == 480 && DeviceInfo.screenWidth == 1080) || (DeviceInfo.displayDensity == 320 && DeviceInfo.screenWidth == 720));
    }

}
