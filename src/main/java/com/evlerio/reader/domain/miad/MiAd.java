/*
 * Adapts the reader's MiAdListener calls onto the ad SDK. getInstance must run first: it stores
 * the action listener and fetches the AdManager singleton that updateUserId and onStop use.
 * getEvlerioFullScreenAdEventListener then builds the event handler that prepareLocalAds,
 * onAdRequired, onAdView and trackClickSessionInfo delegate to, so it must run before them.
 * hasLocalAds asks the blocker and full-screen manager singletons directly.
 */
package com.evlerio.reader.domain.miad;

import android.content.Context;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.xiaomi.miui.ad.blocker.AdBlockerManager;
import com.xiaomi.miui.ad.click.FullScreenAdManager;
import com.xiaomi.miui.ad.listener.AdEventListener;
import com.xiaomi.miui.ad.listener.UrlClickListener;
import com.xiaomi.miui.ad.manager.AdManager;
import com.xiaomi.miui.ad.proto.AdCell;

import org.json.JSONObject;

public class MiAd implements MiAdListener {

	private AdManager mAdManager = null;
	private AdEventListener mAdEventListener = null;
	private AdUserActionListener mAdUserActionListener = null;

	@Override
	public void getInstance(Context context, String appPkg, String appKey,
			AdUserActionListener adListener) {
		mAdUserActionListener = adListener;
		// The user id starts as null until updateUserId sets it; on repeated calls the existing
		// singleton is returned, so appPkg and appKey only take effect on the first call in the
		// process.
		mAdManager = AdManager.getInstance(context, appPkg, appKey, null);
	}

	public void updateUserId(String userId) {
		mAdManager.setUserId(userId);
	}

	@Override
	public void getEvlerioFullScreenAdEventListener(final OnAdClickListener listener) {
		// Each call replaces the handler, but AdManager keeps the loader built on its first call,
		// so only the first listener given here is handed to FullScreenAdManager.
		mAdEventListener = mAdManager.getEventHandler(new UrlClickListener() {
			@Override
			public void onUrlClick(String url) {
				listener.onAdClick(url);
			}
		});
	}

	@Override
	public boolean prepareLocalAds(String bookId, JSONObject adsJson) {
		return mAdEventListener.prepareLocalAds(bookId, adsJson);
	}

	@Override
	public boolean hasLocalAds(String bookId, JSONObject adsJson) {
		// True only when full-screen ads are not blocked and the full-screen manager reports it
		// can show; when blocked, && skips the canShow call.
		return !AdBlockerManager.getInstance().isAdBlocked(AdCell.AdType.EvlerioFullScreenAd)
				&& FullScreenAdManager.getInstance(null).canShow();
	}

	@Override
	public boolean onAdRequired(String bookId, JSONObject campaignJson,
			MiAdType adType, FrameLayout adParent) {
		return mAdEventListener.showAd(bookId, campaignJson, adType.value(),
				adParent);
	}

	@Override
	public void onAdView(FrameLayout view) {
		mAdEventListener.trackAdView(view);
	}

	@Override
	public void onNetworkChange(Context context, Intent intent) {
		// The only delegating call that checks for a missing manager, so a connectivity broadcast
		// arriving before getInstance is ignored.
		if (mAdManager != null) {
			mAdManager.onNetworkChange(context, intent);
		}
	}

	@Override
	public void onStop() {
		mAdManager.stop();
	}
	
	@Override
	public void trackClickSessionInfo(FrameLayout adView, String sessionInfo){
		mAdEventListener.trackAdClick(sessionInfo, adView);
	}

	// This SDK version has no app-download ads: the download and install calls do nothing.
	@Override
	public void onDownloadComplete(Context context, Intent intent) {
	}

	@Override
	public void onPackageAdded(Context context, Intent intent) {
	}

	@Override
	public void onAdInstallStart(Context context, Intent intent) {
	}

	@Override
	public DownloadListener getDownloadListener(WebView webview,
			DownloadListener defaultDownloadListener, FrameLayout dialog) {
		return defaultDownloadListener;
	}
}
