/*
 * Wraps a protobuf ad cell in its builder so that image paths, priority and latest show time can
 * be changed and read, and build returns a new Cell holding every change. Image handling branches
 * on the ad type: the banner and Evlerio full-screen types have one picture path, the TV type has
 * three. The time checks compare System.currentTimeMillis against the cell's expiry and latest
 * show time, all in milliseconds.
 */
package com.xiaomi.miui.ad.device;

import android.util.Log;

import com.xiaomi.miui.ad.proto.AdCell;

import java.io.File;

/**
 *
 *AdCell的包装类. <p/>
 * 用于对AdCell进行操作.
 */
public class AdCellWrapper {
  /**
   * Every change goes into this builder; build returns a new Cell holding them.
   */
  private AdCell.Cell.Builder cellBuilder;

  /**
   * Copies the cell into a builder, so later setters change only this wrapper's copy and never the
   * Cell passed in, since protobuf messages are immutable.
   */
  public AdCellWrapper(AdCell.Cell cell) {
    this.cellBuilder = cell.toBuilder();
  }

  public AdCell.AdType getAdType() {
    return this.cellBuilder.getAdType();
  }

  public String getPicUrl() {
    return this.cellBuilder.getPicUrl();
  }

  public String getAdId() {
    return this.cellBuilder.getAdId();
  }

  public AdCell.FictionBannerAdContent getFictionBannerAdContent() {
    return this.cellBuilder.getFictionBannerAdContent();
  }

  public AdCell.EvlerioFullScreenAdContent getEvlerioFullScreenAdContent() {
    return this.cellBuilder.getEvlerioFullScreenAdContent();
  }

  public AdCell.TvFullScreenAdContent getTvFullScreenAdContent() {
    return this.cellBuilder.getTvFullScreenAdContent();
  }

  /**
   * Writes the path into the content builder that matches the ad type; for any other type, the TV
   * type included, the call changes nothing, and TV paths go through setTvPicPaths.
   */
  public void setPicPath(String picPath) {
    switch (cellBuilder.getAdType()) {
      case FictionBannerAd:
        cellBuilder.getFictionBannerAdContentBuilder().setPicPath(picPath).build();
        break;
      case EvlerioFullScreenAd:
        cellBuilder.getEvlerioFullScreenAdContentBuilder().setPicPath(picPath).build();
        break;
      default:
        break;
    }

  }

  /**
   * Sets all three TV picture paths without checking the cell's ad type.
   */
  public void setTvPicPaths(String pic4KPath, String picBlur2KPath, String picNoword2KPath) {
    cellBuilder.getTvFullScreenAdContentBuilder().setPic4KPath(pic4KPath);
    cellBuilder.getTvFullScreenAdContentBuilder().setPicBlur2KPath(picBlur2KPath);
    cellBuilder.getTvFullScreenAdContentBuilder().setPicNoword2KPath(picNoword2KPath);

    cellBuilder.getTvFullScreenAdContentBuilder().build();
  }

  /**
   * Steps priority down by one and stamps the show time; for example, 5003 becomes 5002.
   */
  public void lowerPriority() {
    this.cellBuilder.setPriority(this.cellBuilder.getPriority() - 1);
    this.cellBuilder.setLatestShowTime(System.currentTimeMillis());
  }

  /**
   * Truncates priority to its thousand band and then drops one band: 5003 becomes 5000 and then
   * 4000, and 5000 becomes 4000.
   */
  public void lowerPriorityByStep() {
    long priority = (this.cellBuilder.getPriority() / 1000) * 1000;
    long curr = priority - 1000;
    this.cellBuilder.setPriority(curr);
    this.cellBuilder.setLatestShowTime(System.currentTimeMillis());
  }

  public void markShown() {
    this.cellBuilder.setLatestShowTime(System.currentTimeMillis());
  }

  /**
   * Takes only the show time and priority from the other wrapper; ad content and expiry stay as
   * they are.
   */
  public void copyShowStateFrom(AdCellWrapper adCell) {
    this.cellBuilder.setLatestShowTime(adCell.getLatestShowTime());
    this.cellBuilder.setPriority(adCell.getPriority());
  }

  /**
   * Checks that the local files exist: one file for the banner and Evlerio types, and all three
   * for the TV type. Only the two single-image types log a missing file, and any other type
   * returns false.
   */
  public boolean isImageAvailable() {
    boolean isImageAvailable = false;
    File picFile;
    switch (cellBuilder.getAdType()) {
      case FictionBannerAd:
        picFile = new File(cellBuilder.getFictionBannerAdContent().getPicPath());
        isImageAvailable = picFile.exists();
        if (!isImageAvailable) {
          Log.e(getClass().getName(), "Fiction Banner Ad Image Miss");
        }
        break;
      case EvlerioFullScreenAd:
        picFile = new File(cellBuilder.getEvlerioFullScreenAdContent().getPicPath());
        isImageAvailable = picFile.exists();
        if (!isImageAvailable) {
          Log.e(getClass().getName(), "Evlerio Full Screen Ad Image Miss");
        }
        break;
      case TvScreenAd:
        File pic4K = new File(cellBuilder.getTvFullScreenAdContent().getPic4KPath());
        File picBlur = new File(cellBuilder.getTvFullScreenAdContent().getPicBlur2KPath());
        File picNoWorld = new File(cellBuilder.getTvFullScreenAdContent().getPicNoword2KPath());
        isImageAvailable = pic4K.exists() && picBlur.exists() && picNoWorld.exists();
      default:
        break;
    }

    return isImageAvailable;
  }

  /**
   * Expiry is an absolute millisecond timestamp, so an expiry of 0 counts as expired at any
   * current time.
   */
  public boolean isExpired() {
    return System.currentTimeMillis() > this.cellBuilder.getExpiredTime();
  }

  public long getExpiredTime() {
    return this.cellBuilder.getExpiredTime();
  }

  /**
   * Stale means more than ten days (864,000,000 ms) since the cell was last shown; a latest show
   * time of 0 is always stale.
   */
  public boolean isStale() {
    return System.currentTimeMillis() - this.cellBuilder.getLatestShowTime() > 10 * 24 * 3600
        * 1000;
  }

  /**
   * Refresh is due when the cell is expired and was not shown in the last ten minutes (600,000
   * ms), or when it is stale whatever its expiry. For example, an expired cell shown five minutes
   * ago returns false unless it is stale.
   */
  public boolean shouldRefresh() {
    return (isExpired() && System.currentTimeMillis() - this.cellBuilder.getLatestShowTime() > 10
        * 60 * 1000) || isStale();
  }

  /**
   * Returns a snapshot; the builder stays usable for further changes.
   */
  public AdCell.Cell build() {
    return this.cellBuilder.build();
  }

  public long getPriority() {
    return this.cellBuilder.getPriority();
  }

  public long getLatestShowTime() {
    return this.cellBuilder.getLatestShowTime();
  }

  /**
   * Removes whichever picture files exist for the cell's type. The stored paths remain, so once
   * the files are gone isImageAvailable reports false.
   */
  public synchronized void deleteImages() {
    if (this.cellBuilder == null) {
      return;
    }

    File picFile;
    switch (cellBuilder.getAdType()) {
      case FictionBannerAd:
        picFile = new File(this.cellBuilder.getFictionBannerAdContent().getPicPath());
        if (picFile.exists()) {
          picFile.delete();
        }
        break;
      case EvlerioFullScreenAd:
        picFile = new File(this.cellBuilder.getEvlerioFullScreenAdContent().getPicPath());
        if (picFile.exists()) {
          picFile.delete();
        }
        break;
      case TvScreenAd:
        File pic4KFile = new File(this.cellBuilder.getTvFullScreenAdContent().getPic4KPath());
        File picBlurFile = new File(this.cellBuilder.getTvFullScreenAdContent().getPicBlur2KPath());
        File noWordFile = new File(this.cellBuilder.getTvFullScreenAdContent().getPicNoword2KPath());

        if (pic4KFile.exists()) {
          pic4KFile.delete();
        }
        if (picBlurFile.exists()) {
          picBlurFile.delete();
        }
        if (noWordFile.exists()) {
          noWordFile.delete();
        }
        break;
      default:
        break;
    }
  }
}
