package com.evlerio.reader.domain.miad;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.xiaomi.miui.ad.listener.AdEventListener;
import com.xiaomi.miui.ad.listener.UrlClickListener;
import com.xiaomi.miui.ad.manager.AdManager;

import org.json.JSONObject;

public class MiAd implements MiAdListener {

	private AdManager mAdManager = null;
	private AdEventListener mAdEventListener = null;

	public void getInstance(Context context, String appId, String appKey,
			String appSecret) {
		mAdManager = AdManager.getInstance(context, appId, appKey, appSecret);
	}

	@Override
	public void updateUserId(String userId) {
		mAdManager.setUserId(userId);
	}

	@Override
	public void getEvlerioFullScreenAdEventListener(final OnAdClickListener listener) {
		mAdEventListener = mAdManager.getEventHandler(new UrlClickListener() {
			@Override
			public void onUrlClick(String url) {
				listener.onAdClick(url);
			}
		});
	}

	@Override
	public boolean prepareLocalAds(String sessionId, JSONObject adsJson) {
		return mAdEventListener.prepareLocalAds(sessionId, adsJson);
	}

	@Override
	public boolean onAdRequired(String sessionId, JSONObject campaignJson,
			MiAdType adType, FrameLayout adParent) {
		return mAdEventListener.showAd(sessionId, campaignJson, adType.value(),
				adParent);
	}

	@Override
	public void onAdView(FrameLayout view) {
		mAdEventListener.trackAdView(view);
	}

	@Override
	public void onNetworkChange(Context context, Intent intent) {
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
}
