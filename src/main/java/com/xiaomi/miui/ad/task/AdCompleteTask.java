/*
 * Downloads and caches the picture files for one ad cell so the ad can be shown from local files.
 * run() first dedups work through a static key set guarded by a lock. processCell() then decides
 * by ad type whether to go on. completePic() removes stale files of an older cached cell with the
 * same id and type, downloads missing pictures into a per-type private folder, and records the
 * paths in AdCellCache. A cell is added to the cache only once every picture it needs exists on
 * disk, and AdScheduleTask calls processCell() directly, which bypasses the key set.
 */
package com.xiaomi.miui.ad.task;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miui.ad.proto.AdCell;

import com.xiaomi.miui.ad.blocker.AdBlockerManager;
import com.xiaomi.miui.ad.blocker.AdCellCache;
import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.database.AppInstallStore;
import com.xiaomi.miui.ad.device.AdCellWrapper;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.exception.AdException;
import com.xiaomi.miui.ad.track.HttpDownloader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AdCompleteTask implements Runnable {

    /**
     * Holds the keys from taskKey() of cells currently being processed through run(); it is shared
     * by every instance and only touched while holding lock.
     */
    private static final Set inProgress = new HashSet();

    private static Object lock = new Object();

    private AdCellWrapper adCell;
    private AdCellCache cacheManager = AdCellCache.getInstance();
    private AdBlockerManager blockerManager = AdBlockerManager.getInstance();

    public AdCompleteTask(AdCellWrapper cell) {
        this.adCell = cell;
    }

    /**
     * @return if complete ad cell successfully
     */
    public boolean processCell() throws AdException {
        boolean ret = false;
        if (adCell == null) {
            Log.d("Ad SDK", "Xiaomi Ad Is Null");
            return ret;
        }
        // Only three ad types are handled. A FictionBannerAd is skipped when its package is
        // installed or already recorded in AppInstallStore, so no picture is fetched for an app
        // the user already has, and any other type returns false.
        AdCell.AdType adType = adCell.getAdType();
        switch (adType) {
            case FictionBannerAd:
                //if app not installed already
                if (!DeviceInfo.isPackageInstalled(adCell.getFictionBannerAdContent().getPackageName())
                        && AppInstallStore.getInstance().findByPackage(adCell.getFictionBannerAdContent().getPackageName()) == null) {
                    ret = completePic();
                } else {
                    Log.d("Ad SDK", "App Already Installed");
                }
                break;
            case EvlerioFullScreenAd:
                ret = completePic();
                break;
            case TvScreenAd:
                ret = completePic();
                break;
            default:
                Log.d("Ad SDK", "Xiaomi AD Type Not Found");
                break;
        }

        return ret;
    }

    /**
     * Deletes the file at oldPath only when an old URL was recorded and the new URL differs: old
     * "a/x.jpg" with new "a/y.jpg" removes the old file, while an empty old URL keeps it. It is
     * used for the three TV pictures.
     */
    private void deleteIfChanged(String oldUrl, String newUrl, String oldPath) {
        if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(newUrl)) {
            File old = new File(oldPath);
            old.delete();
        }
    }

    /**
     * Returns true only when the needed picture files exist after the download attempts and the
     * cell was added to AdCellCache. It returns false at once when AdBlockerManager says the type
     * cannot be shown.
     */
    private boolean completePic() throws AdException {
        boolean result = false;
        //can we cache the ad
        if (!blockerManager.isAdShowable(adCell.getAdType())) {
            Log.d("Ad SDK", "AdCompleteTask::completePic can not cache ad File:");
            return result;
        }

        Log.d("Ad SDK", "Complete Pic " + adCell.getAdType().name());
        // A cached cell with the same id and type is being replaced, so files tied to its old URLs
        // are removed before the new ones are fetched.
        AdCellWrapper existAdCell = cacheManager.findCell(adCell.getAdId(), adCell.getAdType());
        if (existAdCell != null) {
            // For non-TV types the single picture URL is compared, and the old path is read from
            // the content that matches the type; TV ads are handled in the next block.
            if (adCell.getAdType().getNumber() != AdCell.AdType.TvScreenAd_VALUE
                    && !TextUtils.isEmpty(existAdCell.getPicUrl()) && !existAdCell.getPicUrl().equals(adCell.getPicUrl())) {
                File oldFile = null;
                String oldPicPath = null;
                switch (adCell.getAdType()) {
                    case FictionBannerAd:
                        oldPicPath = existAdCell.getFictionBannerAdContent().getPicPath();
                        oldFile = new File(oldPicPath);
                        break;
                    case EvlerioFullScreenAd:
                        oldPicPath = existAdCell.getEvlerioFullScreenAdContent().getPicPath();
                        oldFile = new File(oldPicPath);
                        break;
                    default:
                        break;
                }
                if (oldFile != null && oldFile.exists()) {
                    oldFile.delete();
                }
            }
            //if this is a tv screen ad
            if (adCell.getAdType().getNumber() == AdCell.AdType.TvScreenAd_VALUE) {
                Log.d("Ad SDK", "Complete Pic. this is a tv screen ad ");
                deleteIfChanged(existAdCell.getTvFullScreenAdContent().getPic4KUrl(), adCell.getTvFullScreenAdContent().getPic4KUrl(), existAdCell.getTvFullScreenAdContent().getPic4KPath());
                deleteIfChanged(existAdCell.getTvFullScreenAdContent().getPicBlur2KUrl(), adCell.getTvFullScreenAdContent().getPicBlur2KUrl(), existAdCell.getTvFullScreenAdContent().getPicBlur2KPath());
                deleteIfChanged(existAdCell.getTvFullScreenAdContent().getPicNoword2KUrl(), adCell.getTvFullScreenAdContent().getPicNoword2KUrl(), existAdCell.getTvFullScreenAdContent().getPicNoword2KPath());
            }

        }
        // Pictures live under the app's private "ads" directory, which getDir() creates if needed,
        // in a sub-folder named after the ad type, such as ".../ads/TvScreenAd". mkdir() only has
        // to create that last level.
        String adcontentDir = AppContextHolder.getContext().getDir("ads", AppContextHolder.getContext().MODE_PRIVATE).getAbsolutePath() + File.separator + adCell.getAdType().name();
        File homeDir = new File(adcontentDir);
        if (!homeDir.exists()) {
            homeDir.mkdir();
        }
        //if this is a tv screen ad
        if (adCell.getAdType().getNumber() == AdCell.AdType.TvScreenAd_VALUE) {
            Log.d("Ad SDK", "Complete Pic. this is a tv screen ad ");
            // Local names come from the last URL segment, so a file already present under that
            // name is reused and not downloaded again.
            String Pic4KPathString = homeDir.getAbsolutePath() + File.separator + fileNameFromUrl(adCell.getTvFullScreenAdContent().getPic4KUrl());
            String PicBlur2KPathString = homeDir.getAbsolutePath() + File.separator + fileNameFromUrl(adCell.getTvFullScreenAdContent().getPicBlur2KUrl());
            String PicNoWord2KPathString = homeDir.getAbsolutePath() + File.separator + fileNameFromUrl(adCell.getTvFullScreenAdContent().getPicNoword2KUrl());
            File picFileStringPic4KPath = new File(Pic4KPathString);
            File picFileStringPicBlur2KPath = new File(PicBlur2KPathString);
            File picFileStringPicNoWord2KPath = new File(PicNoWord2KPathString);
            boolean shouldDownloadPic4K = true;
            boolean shouldDownloadPicBlur2K = true;
            boolean shouldDownloadPicNoword2K = true;
            if (picFileStringPic4KPath.exists()) {
                shouldDownloadPic4K = false;
            }
            if (picFileStringPicBlur2KPath.exists()) {
                shouldDownloadPicBlur2K = false;
            }
            if (picFileStringPicNoWord2KPath.exists()) {
                shouldDownloadPicNoword2K = false;
            }
            if (shouldDownloadPic4K) {
                HttpDownloader.downloadFile(Pic4KPathString, adCell.getTvFullScreenAdContent().getPic4KUrl(), blockerManager, adCell.getAdType());
            }
            if (shouldDownloadPicBlur2K) {
                HttpDownloader.downloadFile(PicBlur2KPathString, adCell.getTvFullScreenAdContent().getPicBlur2KUrl(), blockerManager, adCell.getAdType());
            }
            if (shouldDownloadPicNoword2K) {
                HttpDownloader.downloadFile(PicNoWord2KPathString, adCell.getTvFullScreenAdContent().getPicNoword2KUrl(), blockerManager, adCell.getAdType());
            }
            // Existence is checked again after downloading because the download result is read
            // from the disk, not from a return value. The TV cell counts as complete only if all
            // three files are present.
            if (picFileStringPic4KPath.exists() && picFileStringPicBlur2KPath.exists() && picFileStringPicNoWord2KPath.exists()) {
                Log.d("Ad SDK", "we download complete ads for tv screen ");
                adCell.setTvPicPaths(Pic4KPathString, PicBlur2KPathString, PicNoWord2KPathString);
                cacheManager.addCell(adCell);
                result = true;
            } else {
                Log.d("Ad SDK", "we download not complete ads for tv screen ");
            }
        } else {
            String picUrl = adCell.getPicUrl();
            // set download file path
            String picFileString = homeDir.getAbsolutePath() + File.separator + fileNameFromUrl(picUrl);
            // check if ad picture exist
            File pictureFile = new File(picFileString);
            // Single-picture types follow the same rule: download when the file is missing, then
            // re-check that it exists before storing the path and caching the cell.
            if (!pictureFile.exists()) {
                HttpDownloader.downloadFile(picFileString, picUrl, blockerManager, adCell.getAdType());
            }
            if (pictureFile.exists()) {
                adCell.setPicPath(picFileString);
                cacheManager.addCell(adCell);
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the text after the last '/', so "a/b/pic.png" gives "pic.png". A string without '/'
     * is returned whole.
     */
    private String fileNameFromUrl(String url) {
        int index = url.lastIndexOf("/");
        if (index < 0) {
            index = 0;
        } else {
            index++;
        }
        return url.substring(index);
    }

    /**
     * The key is the ad id followed by the type name, so id "42" with TvScreenAd gives
     * "42TvScreenAd". It is null when there is no cell.
     */
    private String taskKey() {
        return adCell != null ? adCell.getAdId() + adCell.getAdType().name() : null;
    }

    @Override
    public void run() {
        // Lowers this worker thread to background priority so downloads compete less with
        // foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        String key = taskKey();
        if (adCell != null && !TextUtils.isEmpty(key)) {
            // Check and insert happen under one lock so two tasks for the same key cannot both
            // start. The second one returns at once rather than waiting.
            synchronized (lock) {
                if (inProgress.contains(key)) {
                    Log.d("Ad SDK", "Ad Complete Task Already In Compress : " + key);
                    return;
                }
                inProgress.add(key);
            }
            // An AdException from processing is only logged. The key is released afterwards so a
            // later task for the same cell can run.
            try {
                processCell();
            } catch (AdException e) {
                Log.d("Ad SDK", "Fail " + e.getMessage());
                e.printStackTrace();
            }
            synchronized (lock) {
                inProgress.remove(key);
            }
        }

    }
}
