/*
 * Keeps each ad type's image folder, ads/<type name> in the app's private storage, under a size
 * cap: trimCache sums the files' lengths and, above the cap, asks AdCellCache to evict its oldest
 * entry, once per call.
 */
package com.xiaomi.miui.ad.track;

import com.xiaomi.miui.ad.blocker.AdCellCache;
import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.proto.AdCell.AdType;

import java.io.File;
import java.util.ArrayList;

/**
 * 缓存控制类，限制每种广告图片缓存的总大小
 * 
 */
public class CacheCleaner {

	/**
	 * Megabytes; 100 * 1024 * 1024 = 104857600 bytes, still within int range.
	 */
	private static int maxCacheMb = 100;
	
	/**
	 * 根据类型检查缓存大小，超出上限时删除旧图片
	 */
	public static void trimCache(AdType adType) {
		String dirPath = AppContextHolder.getContext().getDir("ads",
				AppContextHolder.getContext().MODE_PRIVATE).getAbsolutePath()
				+ File.separator + adType.name();
		File dirFile = new File(dirPath);
		if (dirFile.exists()) {
			File[] files = dirFile.listFiles();
			long total = 0;
			ArrayList<File> listFile = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				total += files[i].length();
				listFile.add(files[i]);
			}
			if (total > maxCacheMb * 1024 * 1024) {
				AdCellCache.getInstance().evictOldest(); //删除一个元素最旧的图片
			}
		}
	}
}
