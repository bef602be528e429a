/*
 * Implements the ad event contract for Evlerio full-screen ads on top of a FullScreenAdManager.
 * prepareLocalAds checks the blocker, asks the manager to preload and returns whether it can show,
 * logging an open event either way. showAd fills the container with a view from the manager that
 * is tagged with book info. trackAdView and trackAdClick later find that view among the
 * container's children and send view or landing-page events through TrackingExecutor. trackAdView
 * casts the tag back to BookInfo, so tracked views should be the ones added by showAd.
 */
package com.xiaomi.miui.ad.listener.impl;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.miui.ad.blocker.AdBlockerManager;
import com.xiaomi.miui.ad.click.FullScreenAdManager;
import com.xiaomi.miui.ad.click.FullScreenAdView;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.stats.AdEvent;
import com.xiaomi.miui.ad.listener.AdEventListener;
import com.xiaomi.miui.ad.task.TrackingExecutor;
import com.xiaomi.miui.ad.track.HttpDownloader;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;

import org.json.JSONObject;

/**
 *
 *广告事件监听器，用于处理全屏广告位和APP的数据交互过程.
 */
public class EvlerioFullScreenAdListener implements AdEventListener {
  private FullScreenAdManager adManager;

  public EvlerioFullScreenAdListener(FullScreenAdManager adManager) {
    this.adManager = adManager;
  }

  @Override
  public boolean showAd(String bookId, JSONObject extras, String mark, FrameLayout adContainer) {
    Log.d("Ad SDK", "Call On Ad Required");
    boolean adAvailable = false;

    // Clearing first means a null view from createView leaves the container empty and showAd
    // returns false.
    adContainer.removeAllViews();
    FullScreenAdView view = this.adManager.createView(bookId, extras, mark);
    if (view != null) {
      // trackAdView reads this tag back with a cast to ClientInfo.BookInfo, so it must keep that
      // type.
      view.setTag(DeviceInfo.buildBookInfo(bookId, extras));
      adContainer.addView(view);
      adAvailable = true;
    }

    return adAvailable;
  }

  @Override
  public void trackAdView(FrameLayout adContainer) {
    Log.d("Ad SDK", "Call On Ad View");

    // track every full screen ad view in the container
    for (int i = 0; i < adContainer.getChildCount(); i++) {
      View view = adContainer.getChildAt(i);
      // The equals check matches only the exact FullScreenAdView class, so subclasses are skipped.
      if (view.getClass().equals(FullScreenAdView.class)) {
        Log.d("Ad SDK", "Evlerio Fullscreen Ad View Found, Start To Track Log");
        FullScreenAdView adView = (FullScreenAdView) view;
        ClientInfo.BookInfo bookInfo = (ClientInfo.BookInfo) adView.getTag();
        // Before logging the view, passes the shown ad's id and type to the manager's requestAd.
        this.adManager.requestAd(adView.getEvlerioFullScreenAdContent().getAdId(), adView
            .getEvlerioFullScreenAdContent().getAdType());
        TrackingExecutor.getInstance().trackEvent(
            System.currentTimeMillis(),
            AdEvent.VIEW,
            HttpDownloader.getNetworkType(),
            adView.getEvlerioFullScreenAdContent().getAdId(),
            adView.getEvlerioFullScreenAdContent().getAdType(),
            adView.getEvlerioFullScreenAdContent().getSessionTag(),
            bookInfo);
      }
    }
  }

  @Override
  public boolean prepareLocalAds(String bookId, JSONObject extras) {
    Log.d("Ad SDK", "Call On Prepare Local Ads");
    // A blocked full-screen type returns false with no preload and no tracking event.
    if (AdBlockerManager.getInstance().isAdBlocked(AdCell.AdType.EvlerioFullScreenAd)) {
      return false;
    }

    this.adManager.preload(bookId, extras);
    // canShow is read right after preload, so it reflects whatever preload left ready. No specific
    // ad is chosen at this point, so both open events carry the id "UNKNOWN" and a null session
    // tag.
    boolean adReady = this.adManager.canShow();
    if (adReady) {
      TrackingExecutor.getInstance().trackEvent(
          System.currentTimeMillis(),
          AdEvent.OPEN_WITH_LOCAL_AD,
          HttpDownloader.getNetworkType(),
          "UNKNOWN",
          AdCell.AdType.EvlerioFullScreenAd,
          null,
          DeviceInfo.buildBookInfo(bookId, extras));
    } else {
      TrackingExecutor.getInstance().trackEvent(
          System.currentTimeMillis(),
          AdEvent.OPEN_WITHOUT_LOCAL_AD,
          HttpDownloader.getNetworkType(),
          "UNKNOWN",
          AdCell.AdType.EvlerioFullScreenAd,
          null,
          DeviceInfo.buildBookInfo(bookId, extras));
    }

    return adReady;
  }

  @Override
  public void trackAdClick(String landingPage, FrameLayout adContainer) {
    // A null or childless container returns before any tracking.
    if (adContainer == null || adContainer.getChildCount() <= 0) {
      return;
    }

    // track every full screen ad view in the container
    for (int i = 0; i < adContainer.getChildCount(); i++) {
      View view = adContainer.getChildAt(i);
      if (view.getClass().equals(FullScreenAdView.class)) {
        Log.d("Ad SDK", "Evlerio Fullscreen Ad View Found, Start To Track Log");
        FullScreenAdView adView = (FullScreenAdView) view;
        // Click events use trackLandingPage, which carries the click id and the landing page but
        // no book info.
        TrackingExecutor.getInstance().trackLandingPage(
            System.currentTimeMillis(),
            adView.getEvlerioFullScreenAdContent().getAdType(),
            adView.getEvlerioFullScreenAdContent().getAdId(),
            HttpDownloader.getNetworkType(),
            landingPage,
            adView.getClickId());
      }
    }
  }
}
