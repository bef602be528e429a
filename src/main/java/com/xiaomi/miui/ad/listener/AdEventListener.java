/*
 * Contract between an ad slot and the app: prepare local ads for a book, show one into a
 * container, then report views and clicks for what the container holds.
 */
package com.xiaomi.miui.ad.listener;

import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 *
 *广告事件监听器，用于处理广告位和APP的数据交互过程.
 */
public interface AdEventListener {

  public void trackAdView(FrameLayout adContainer);

  public void trackAdClick(String landingPage, FrameLayout adContainer);

  public boolean prepareLocalAds(String bookId, JSONObject extraJson);

  public boolean showAd(String bookId, JSONObject extraJson, String mark,
      FrameLayout adContainer);
}
