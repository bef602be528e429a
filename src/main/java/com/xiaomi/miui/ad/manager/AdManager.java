/*
 * Process-wide entry point of the ad SDK. getInstance records the context on every call and
 * creates the single instance once, which writes package, key and user id into DeviceInfo.
 * getEventHandler lazily creates the shared FullScreenAdManager and wraps it in a new
 * EvlerioFullScreenAdListener on each call. onNetworkChange pre-caches images for the current
 * media's ad type on Wi-Fi, and stop releases the loaders and resets the download flag and time
 * tracker.
 */
package com.xiaomi.miui.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.click.AdCacheCleaner;
import com.xiaomi.miui.ad.click.FullScreenAdManager;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.exception.AdException;
import com.xiaomi.miui.ad.listener.AdEventListener;
import com.xiaomi.miui.ad.listener.UrlClickListener;
import com.xiaomi.miui.ad.listener.impl.EvlerioFullScreenAdListener;
import com.xiaomi.miui.ad.proto.AdCell.AdType;
import com.xiaomi.miui.ad.track.HttpDownloader;
import com.xiaomi.miui.ad.track.TimeTracker;

public class AdManager {
	
	/**
	 * Created by getInstance under the class lock; later calls get this object whatever arguments
	 * they pass.
	 */
	private static AdManager instance = null;
	private FullScreenAdManager adLoader;
	private AdCacheCleaner downloadController;
	/**
	 * Public and mutable; when true, HttpDownloader logs the running byte count after every chunk
	 * it writes.
	 */
	public static boolean debug = true;
	
	/**
	 * 初始化设备信息
	 */
	private void initSdk(String packageName, String appKey, String userId){
		try {
			DeviceInfo.init(packageName,appKey,userId);
		} catch (AdException e) {
			// A failing DeviceInfo.init is only printed, so the constructor still completes.
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化SDK
	 */
	private AdManager(String packageName, String appKey, String userId) {
		initSdk(packageName,appKey,userId);
	}
	
	/**
	 * 设置用户ID
	 */
	public void setUserId(String userId){
		// Writes the shared static field, so every reader of DeviceInfo.userId sees the change.
		DeviceInfo.userId = userId;
	}
	
	
	/**
	 * 实例化SDK主入口
	 * @param context Context环境，可以是Service或者Activity
	 * @return AdManager 
	 */
	public static synchronized AdManager getInstance(Context context,
			String packageName, String appKey, String userId) {
		
		// Runs on every call, before the null check, not only when the instance is first built.
		AppContextHolder.setContext(context);
		if (instance == null)
		{
			instance = new AdManager(packageName, appKey, userId);
		}
		
		return instance;
	}

	/**
	 * 获取广告事件处理类
	 */
	public synchronized AdEventListener getEventHandler(UrlClickListener listener){
		// The first listener wins: later calls reuse the loader built with it and ignore their own
		// listener.
		if (adLoader == null) {
			adLoader = FullScreenAdManager.getInstance(listener);
		}
		
		return new EvlerioFullScreenAdListener(adLoader);
	}
	
	/**
	 * 预加载广告图片
	 */
	public void onNetworkChange(Context context, Intent intent) {

		// Must come before isWifi, because HttpDownloader reads the context from AppContextHolder.
		AppContextHolder.initContext(context);
		boolean wifi = false;

		// 如果是Wifi更改了,或者是打开了Wifi才进行广告图片预加载
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
				&& HttpDownloader.isWifi() ) {
			wifi = true;
		}
		if (wifi) {
			// 获得当前系统属于哪个产品并加载广告图片
			switch (DeviceInfo.media) {
			case Evlerio:
				com.xiaomi.miui.ad.blocker.AdManager.getInstance().preCacheForType(
						AdType.EvlerioFullScreenAd);
				break;
			case Fiction:
				com.xiaomi.miui.ad.blocker.AdManager.getInstance().preCacheForType(
						AdType.FictionBannerAd);
				break;
			case Tv:
				com.xiaomi.miui.ad.blocker.AdManager.getInstance().preCacheForType(
						AdType.TvScreenAd);
				break;
			}
		}
	}
	
	/**
	 * 停止广告的加载,并释放所有的资源
	 */
	public void stop() {

		if (downloadController != null) {
			downloadController.clear();
		}
		if (adLoader != null) {
			adLoader.release();
		}

		// Leaves forceStop false, so later downloadFile calls are not refused because of it.
		HttpDownloader.setForceStop(false);
		TimeTracker.getInstance().reset();
	}
	
	
	
}
