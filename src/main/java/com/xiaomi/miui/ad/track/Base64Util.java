/*
 * URL-safe Base64 helpers over Android's Base64; null or empty input returns null in both
 * directions instead of an empty result.
 */
package com.xiaomi.miui.ad.track;

import android.util.Base64;

/**
 * 对数据进行Base64编码的工具类
 * 
 * 
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return data != null && data.length > 0 ? Base64.encodeToString(data,
				Base64.URL_SAFE) : null; 
	}

	public static byte[] decode(String data) {
		return data != null && data.length() > 0 ? Base64.decode(data,
				Base64.URL_SAFE) : null; 
	}

}
