/*
 * Holds one process-wide gateway between the app and an ad implementation loaded by class name at
 * run time. init creates the instance; each getInstance call tries to load the implementation
 * until a load succeeds, then configures it and registers for connectivity broadcasts and activity
 * lifecycle events. Every public entry point forwards to the loaded implementation only when
 * loading succeeded and ads are enabled, and otherwise does nothing or returns false or null. Ad
 * clicks from the implementation are relayed to whichever listener was set last.
 */
package com.evlerio.reader.domain.miad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evlerio.core.app.ActivityLifecycleMonitor;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;

import org.json.JSONObject;

public class MiAdsManager extends BroadcastReceiver implements ActivityLifecycleMonitor{
	
	/**
	 * Set only by init; getInstance dereferences it, so init must run first.
	 */
	private static MiAdsManager sInstance = null;
	
	private MiAdListener adListener = null;
	
	final Context context;
	private final boolean enabled;
	
	/**
	 * Read at click time by the relay registered in loadAdListener, so it can be set before or
	 * after loading.
	 */
	OnAdClickListener adClickListener = null;
	
	/**
	 * Becomes true only after the implementation is instantiated; it also keeps the setup below
	 * from running twice.
	 */
	private boolean adLoaded = false;

	private MiAdsManager(Context context, boolean enabled) {
		this.context = context;
		this.enabled = enabled;
	}
	
	public static void init(Context context, boolean enabled) {
		sInstance = new MiAdsManager(context, enabled);
	}
	
	public static MiAdsManager getInstance() {
		// Loading is attempted on every call until it succeeds, so a failed load is retried on a
		// later call.
		sInstance.loadAdListener();
		return sInstance;
	}
		
	private void loadAdListener() {
		if (!adLoaded && enabled) {
			try {
				ReaderEnv env = ReaderEnv.get();
				adListener = (MiAdListener) env.loadExtendClass("com.evlerio.reader.domain.miad.MiAd").newInstance();
				adLoaded = true;
			} catch (Throwable e) {
				e.printStackTrace();
				return ;
			}
			if(adLoaded){
				// The toast callback uses the manager's own context field, not any caller's.
				adListener.getInstance(this.context, "com.evlerio.reader", "YOUR_MIAD_APP_KEY", new AdUserActionListener() {
					@Override
					public void showToast(String toast) {
						if(context != null){
							Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
						}
					}
				});
				adListener.getEvlerioFullScreenAdEventListener(new OnAdClickListener() {
					
					@Override
					public void onAdClick(String url) {
						if(adClickListener!=null){
							adClickListener.onAdClick(url);
						}
					}
				});
				// The manager itself receives connectivity changes; see onReceive.
				context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				DkApp.get().addActivityLifecycleMonitor(this);
			}
		}
	}
	
	public void setAdClickListener(OnAdClickListener listener){
		this.adClickListener = listener;
	}
	
	public boolean prepareLocalAds(String bookId, JSONObject fbs){
		if (adLoaded && enabled) {
			return adListener.prepareLocalAds(bookId, fbs);
		} else {
			return false;
		}
	}
	
	public boolean hasLocalAds(String bookId, JSONObject fbs){
		if (adLoaded && enabled) {
			return adListener.hasLocalAds(bookId, fbs);
		} else {
			return false;
		}
	}
	
	public boolean requestAd(String bookId, JSONObject fbs, MiAdType type, FrameLayout container){
		if (adLoaded && enabled ) {
			return adListener.onAdRequired(bookId, fbs, type, container);
		} else {
			return false;
		}		
	}
	
	public boolean requestNormalAd(String bookId, JSONObject fbs, FrameLayout container){
		return requestAd(bookId, fbs, MiAdType.NORMAL, container);
	}
	
	public void reportAdView(FrameLayout container){
		if (adLoaded && enabled) {
			adListener.onAdView(container);
		}
	}
	
	public void trackClickSession(FrameLayout container, String extra){
		if (adLoaded && enabled) {
			adListener.trackClickSessionInfo(container, extra);
		}
	}
	
	public DownloadListener getDownloadListener(WebView webview, DownloadListener defaultDownloadListener, FrameLayout dialog){
		if(adLoaded && enabled){
			return adListener.getDownloadListener(webview, defaultDownloadListener, dialog);
		} else {
			// Callers must handle null when ads are disabled or not loaded.
			return null;
		}
		
	}
	public void onDownloadComplete(Context context, Intent intent){
		if(adLoaded && enabled){
			adListener.onDownloadComplete(context, intent);
		}
	}
	
	public void onAdInstallStart(Context context, Intent intent){
		if(adLoaded && enabled){
			adListener.onAdInstallStart(context, intent);
		}
		
	}

	public void onPackageAdded(Context context, Intent intent){
		if(adLoaded && enabled){
			adListener.onPackageAdded(context, intent);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(adLoaded && enabled){
			adListener.onNetworkChange(context, intent);
		}
		
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}
	
	/**
	 * Tells the implementation to stop whenever any activity is destroyed, not only one that shows
	 * ads.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		if(adLoaded && enabled){
			adListener.onStop();
		}

	}

	public void release() {
	}
}
