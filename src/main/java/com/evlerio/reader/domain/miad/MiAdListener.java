/*
 * Contract for the ad implementation that the manager loads at run time and to which it forwards
 * ad requests, view and click-session reports, download, install and network broadcasts, and
 * activity stops. getInstance is called first with the app context, package, key and toast
 * callback, followed by the click-listener setter; the manager makes both calls before it forwards
 * anything else.
 */
package com.evlerio.reader.domain.miad;

import android.content.Context;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

public interface MiAdListener {
	public void getInstance(Context context, String appPkg, String appKey, AdUserActionListener adListener);
		
	boolean onAdRequired(String bookId, JSONObject fbs, MiAdType type, FrameLayout container);
	
	public void getEvlerioFullScreenAdEventListener(OnAdClickListener adEventListener);
		
	public void onAdView(FrameLayout container);
	
	public void onStop();
	
	//for local ads
	boolean prepareLocalAds(String bookId, JSONObject fbs);
		
	boolean hasLocalAds(String bookId, JSONObject fbs);
	
	public void onDownloadComplete(Context context, Intent intent);
	
	public void onPackageAdded(Context context, Intent intent);
	
	//download
	public DownloadListener getDownloadListener(WebView webview, DownloadListener defaultDownloadListener, FrameLayout dialog);

	public void trackClickSessionInfo(FrameLayout container, String extra);

	public void onNetworkChange(Context context, Intent intent);

	public void onAdInstallStart(Context context, Intent intent);
}
