/*
 * Network helpers for the ad SDK. postForm sends URL-encoded form fields and returns the body of a
 * 200 response; downloadFile streams an image into a temporary file and renames it into place;
 * getNetworkType classifies the active connection, which isWifi builds on. The process-wide
 * forceStop flag and the blocker's isAdShowable check are consulted before the download and after
 * each chunk read, so either can cut it short, while TimeTracker gates the read loop. Both network
 * checks read the context from AppContextHolder.
 */
package com.xiaomi.miui.ad.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.xiaomi.miui.ad.blocker.AdBlockerManager;
import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.stats.NetworkType;
import com.xiaomi.miui.ad.exception.AdException;
import com.xiaomi.miui.ad.exception.AdFailureException;
import com.xiaomi.miui.ad.manager.AdManager;
import com.xiaomi.miui.ad.proto.AdCell.AdType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 下载图片的工具类
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class HttpDownloader {

	/**
	 * volatile so a stop set from another thread is seen by a running read loop without taking the
	 * lock.
	 */
	private static volatile boolean forceStop = false;
	
	/**
	 * post方式访问http服务
	 * 
	 * @param urlParams
	 *            参数
	 * @param url
	 *            地址
	 * @return 返回的数据
	 * @throws AdException
	 */
	public static String postForm(List urlParams, String url)
			throws AdFailureException {

		// Every failure, a non-200 status, an I/O error or an unsupported encoding, surfaces as
		// AdFailureException; each call builds its own client and shuts its connection manager
		// down in finally.
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(urlParams, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(httppost);
				// Only exactly 200 succeeds; a 204 or 302, for example, throws with that status
				// code in the message.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					Log.d("Http Post", "Http Post Success");
					return result;
				} else {
					Log.d("Http Post", "Http Post Fail");
					throw new AdFailureException("Http Post Fail With Status "
							+ response.getStatusLine().getStatusCode());
				}
			} catch (IOException e) {
				Log.d("Http Post", "Http Post Fail : " + e.getMessage());
				e.printStackTrace();
				throw new AdFailureException("Http Post Fail : "
						+ e.getMessage());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("Http Post", "Http Post Fail : " + e.getMessage());
			e.printStackTrace();
			throw new AdFailureException("Http Post Fail : " + e.getMessage());
		}
	}
	
	/**
	 * 强制停止下载的状态变化
	 */
	public static synchronized void setForceStop(boolean isStop){
		forceStop = isStop;
	}

	/**
	 * 以http的方式下载文件
	 * 
	 * @param filePath
	 *            下载之后文件存储的位置
	 * @param fileUrl
	 *            下载的文件的url
	 * @param adBlockerManager
	 *            广告控制单元，用于控制广告是否可以显示
	 * @param adType
	 *            广告的类型
	 * @throws AdException
	 *             如果下载过程出现异常，则抛出异常信息
	 */
	public static boolean downloadFile(String filePath, String fileUrl,
			AdBlockerManager adBlockerManager,AdType adType) throws AdException {

		InputStream inStream = null;
		OutputStream outPutStream = null;
		int size = 0;

		// Returns false without opening a connection when the type is not showable or a stop was
		// requested.
		if (adBlockerManager.isAdShowable(adType) && !forceStop ) {
			File destFile = new File(filePath);
			// An existing destination is only logged, not skipped; the download still runs.
			if (destFile.exists()) {
				Log.d("Ad SDK", "下载已经存在的文件");
			}

			// Writing to a sibling named filePath plus the current millis keeps a partial download
			// from appearing at filePath.
			File tmpFile = new File(filePath + System.currentTimeMillis());
			tmpFile.deleteOnExit();

			TimeTracker timeTracker = TimeTracker.getInstance();

			try {
				URL url = new URL(fileUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				inStream = connection.getInputStream();
				outPutStream = new FileOutputStream(tmpFile);
				byte buff[] = new byte[8192];
				int realSize = 0;
				// If startTiming returns false, the loop ends with size still 0 or a positive
				// chunk length, never -1, so the download is reported incomplete.
				while (timeTracker.startTiming()) {
					size = inStream.read(buff);
					// Stopping for a blocked type or forceStop likewise leaves size positive, so
					// the rename below is skipped.
					if (size == -1 || !adBlockerManager.isAdShowable(adType)
							|| forceStop) {
						break;
					}
					outPutStream.write(buff, 0, size);

					realSize += size;
					if (AdManager.debug) {
						Log.d("Ad SDK", "Download Size : " + realSize);	
					}
					timeTracker.throttle(size);
				}
				if(forceStop){
					Log.d("Ad SDK", "we force stop the download");
				}
				outPutStream.flush();
				// Only a read returning -1 marks the end of the stream; any other exit returns
				// false and finally deletes the temp file.
				if (size == -1) {
					// 文件下载完成
					if (tmpFile.renameTo(destFile)) {
						Log.d("Ad SDK", "File Download Success " + filePath);
					} else {
						Log.d("Ad SDK", "File Download Fail, Rename Fail "
								+ filePath);
						return false;
					}
				} else {
					Log.d("Ad SDK", "File Fownload Un Complete");
					return false;
				}
			} catch (MalformedURLException e) {
				// Malformed URLs and I/O errors are rethrown as AdException after finally has
				// removed the temp file and closed both streams.
				Log.d("Ad SDK", "File Download Fail : " + e.getMessage());
				e.printStackTrace();
				throw new AdException("File Download Fail " + e.getMessage());

			} catch (IOException e) {
				Log.d("Ad SDK", "File Download Fail :" + e.getMessage());
				e.printStackTrace();
				throw new AdException("FIle Download Fail " + e.getMessage());
			} finally {
				// Also runs after a successful rename, when the file no longer exists at its old
				// path and nothing is deleted.
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outPutStream != null) {
					try {
						outPutStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after a successful rename, since every other path inside the try
			// returns false or throws.
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isWifi(){
		NetworkType netWorkType = getNetworkType();
		return NetworkType.WIFI.equals(netWorkType);
	}
	
	public static NetworkType getNetworkType() {
		// NONE is returned when there is no active network or it is neither connected nor
		// connecting.
		NetworkType netType = NetworkType.NONE;
		ConnectivityManager cm = (ConnectivityManager) AppContextHolder
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			// From API 16 the metered flag decides: any unmetered network counts as WIFI and a
			// metered one is classed by telephony subtype; older releases compare the connection
			// type with TYPE_WIFI instead.
			if (Build.VERSION.SDK_INT >= 16) {
				if (cm.isActiveNetworkMetered()) {
					TelephonyManager telMgr = (TelephonyManager) AppContextHolder
							.getContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					int subType = telMgr.getNetworkType();
					netType = toNetworkType(subType);
				} else {
					netType = NetworkType.WIFI;
				}
			} else {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = NetworkType.WIFI;
				} else {
					TelephonyManager telMgr = (TelephonyManager) AppContextHolder
							.getContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					int subType = telMgr.getNetworkType();
					netType = toNetworkType(subType);
				}
			}
		}
		return netType;
	}
	
	private static NetworkType toNetworkType(int subType) {
		// Buckets radio subtypes into 2G, 3G or LTE, e.g. NETWORK_TYPE_HSPA gives MN3G; any other
		// code gives NONE even while a network is connected.
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkType.MN2G;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return NetworkType.MN3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkType.MN4G;
		default:
			return NetworkType.NONE;
		}
	}
}
