/*
 * Runs a payment through a plugin apk that is loaded at run time. init copies a bundled plugin
 * into the private "dex" directory as original.apk and queues the crash-handler chaining.
 * payRequest shows a progress dialog and calls loadAndPay, which reads the plugin's package info,
 * loads it through DLPluginManager, checks the merchant parameters and starts the plugin's first
 * activity with them as extras. The version path sets serverMd5, pluginVer and loadApkPath and may
 * swap in update.apk; it runs fetchMd5AndPay, then either listener, then getLoadApkPath and
 * possibly downloadApk. init must run first, since every path is built from loadApkDir.
 */
package com.dallanex.huafubao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallanex.huafubao.dynamicload.DLProxyActivity;
import com.dallanex.huafubao.dynamicload.internal.DLIntent;
import com.dallanex.huafubao.dynamicload.internal.DLPluginManager;
import com.dallanex.huafubao.dynamicload.utils.DLUtils;
import com.dallanex.huafubao.handler.WeakHandler;
import com.dallanex.huafubao.utils.AppUtil;
import com.dallanex.huafubao.utils.HttpClientHelper;
import com.dallanex.huafubao.utils.LogUtil;
import com.dallanex.huafubao.volley.DefaultRetryPolicy;
import com.dallanex.huafubao.volley.Request;
import com.dallanex.huafubao.volley.RequestQueue;
import com.dallanex.huafubao.volley.RetryPolicy;
import com.dallanex.huafubao.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpPay
{
	/**
	 * Each code goes to UpPayListener.onError with its matching message, and the message is shown
	 * as a toast only when onError returns false.
	 */
	public static final int ERROR_NO_MERID = 1;
	public static final String ERROR_NO_MERID_STR = "商户号不能为空！";
	
	public static final int ERROR_NO_GOODSID = 2;
	public static final String ERROR_NO_GOODSID_STR = "商品号不能为空！";
	
	public static final int ERROR_NO_ORDERID = 3;
	public static final String ERROR_NO_ORDERID_STR = "订单号不能为空或格式不对！";
	
	public static final int ERROR_NO_MERDATE = 4;
	public static final String ERROR_NO_MERDATE_STR = "订单日期不能为空！";
	
	public static final int ERROR_NO_AMOUNT = 5;
	public static final String ERROR_NO_AMOUNT_STR = "商品金额不能为空！";
	
	public static final int ERROR_NO_INSTALL = 6;

	public static final int ERROR_NO_NETWORK = 7;
	public static final String ERROR_NO_NETWORK_STR = "网络连接不可用，请开启后重新购买！";
	
	public static final int ERROR_MERPRIV = 8;
	public static final String ERROR_MERPRIV_STR = "商户私有信息格式有误！";
	
	public static final int ERROR_NO_CMCC = 9;
	public static final String ERROR_NO_CMCC_STR = "不支持非移动号码支付！";
	
	public static final int ERROR_ENV = 10;
	public static final String ERROR_ENV_STR = "支付环境校验失败，退出！";
	
	public static final String ERROR_NO_SMS_STR = "请插入sim卡！";
	
	private static String ErrorlogFilename = "hfb_error_log.log";
	private static String ErrorlogFilepath = "";
	private PluginItem mPluginItem = null;
	
	private Activity upActivity = null;
	private UpPayListener upPayListener = null;
	private ProgressDialog dialog = null;
	/**
	 * Static, so it is shared by all instances; it holds the result of the latest getPayAbility
	 * call.
	 */
	private static boolean isAbility = false;
	private RequestQueue mRequestQueue;
	/**
	 * Expected plugin MD5, taken from the version reply's "serverMd5". While it is empty,
	 * getLoadApkPath never picks update.apk and downloadApk discards every download.
	 */
	String serverMd5 = "";
	/**
	 * Private app directory set by init. With it still empty, every path resolves to the
	 * filesystem root, for example "/original.apk".
	 */
	private String loadApkDir = "";
	private String loadApkPath = "";
	private static final String alert_ok = "知道了";
	/**
	 * Plugin version from the reply's "piv"; it forms part of the download file name.
	 */
	String pluginVer = "";
	/**
	 * Set only after a verified download becomes update.apk, and passed to the plugin as
	 * "isupdate".
	 */
	private boolean isUpdate = false;
	public static final String sdk_version = "1_0_0";
	private String[] array;
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    private static final String permission_message_permission_remind = "我们需要的一些权限来保证程序的正常运行，否则功能无法正常使用！如拒绝，你可在“设置-权限管理”中更改权限设置。";
    private static final String permission_inform = "短信支付状态";
    private WeakHandler weakHandler = new WeakHandler();
    private boolean isKnown = false;

	public UpPay(Activity upActivity, UpPayListener upPayListener) {
		this.upActivity = upActivity;
		this.upPayListener = upPayListener;
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure: merid, goodsid, merpriv
	 * format, orderdate as yyyyMMdd, amount as digits only, then connectivity. Each failure is
	 * reported once through onError, with a toast only when onError returns false.
	 */
	private boolean checkParams(Map payMap) {
		if (TextUtils.isEmpty((CharSequence) payMap.get("merid"))) {
			if (!upPayListener.onError(ERROR_NO_MERID, ERROR_NO_MERID_STR)) {
				Toast.makeText(upActivity, ERROR_NO_MERID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		} if (TextUtils.isEmpty((CharSequence) payMap.get("goodsid"))) {
			if (!upPayListener.onError(ERROR_NO_GOODSID, ERROR_NO_GOODSID_STR)) {
				Toast.makeText(upActivity, ERROR_NO_GOODSID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		} if (!AppUtil.checkMerpriv((String) payMap.get("merpriv"))) {
			if (!upPayListener.onError(ERROR_MERPRIV, ERROR_MERPRIV_STR)) {
				Toast.makeText(upActivity, ERROR_MERPRIV_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		} if (!AppUtil.validTime((String) payMap.get("orderdate"), "yyyyMMdd")) {
			if (!upPayListener.onError(ERROR_NO_MERDATE, ERROR_NO_MERDATE_STR)) {
				Toast.makeText(upActivity, ERROR_NO_MERDATE_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		} if (!TextUtils.isDigitsOnly((CharSequence) payMap.get("amount"))) {
			if (!upPayListener.onError(ERROR_NO_AMOUNT, ERROR_NO_AMOUNT_STR)) {
				Toast.makeText(upActivity, ERROR_NO_AMOUNT_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		} if (!AppUtil.checkNetwork(upActivity)) {
			if (!upPayListener.onError(ERROR_NO_NETWORK, ERROR_NO_NETWORK_STR)) {
				Toast.makeText(upActivity, ERROR_NO_NETWORK_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		return true;
	}
	

	/**
	 * With no network it only calls AppUtil.setNetworkMethod and returns, with no dialog and no
	 * listener call. Otherwise it shows a dialog the user cannot cancel, and each branch of
	 * loadAndPay dismisses it.
	 */
	public void payRequest(Map payMap, boolean isNetQuery, Context context) {

		if (!AppUtil.checkNetwork(context)) {
       		AppUtil.setNetworkMethod(context);
       		return;
   		}
	    dialog = new ProgressDialog(context);
		dialog.setMessage("话付宝");
		dialog.setCancelable(false);
		dialog.show();

		// Discards any update.apk chosen earlier, so this path starts the bundled plugin without
		// the version check.
		loadApkPath = loadApkDir + "/original.apk";
		loadAndPay(payMap,isNetQuery,context);
	}
	/**
	 * Both listeners end in getLoadApkPath and then loadAndPay, so the payment goes ahead whether
	 * the version request succeeds or fails.
	 */
	private void fetchMd5AndPay(final Map payMap, final boolean isNetQuery, final Context context)
	{
		String url =  "https://paygate.example/upwebbusi/sdk/cu.do";
		Toast.makeText(upActivity, url, Toast.LENGTH_LONG).show();
		StringRequest stringRequest = new VersionRequest(this, Request.Method.POST, url,
				new Md5ResponseListener(this, context, payMap, isNetQuery),
				new Md5ErrorListener(this, context, payMap, isNetQuery));
	    int socketTimeout = 30000;
	    // 30000 ms timeout, zero retries and backoff multiplier 1.0, so the request gets a single
	    // attempt.
	    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
		stringRequest.setRetryPolicy(policy);
		mRequestQueue.add(stringRequest);
	}
	// Chooses the plugin apk: the update if its MD5 matches, else the original, else a fresh download on network types 3 and 4
	final void getLoadApkPath(String md5, Context context) throws IOException {
		File updateApk = new File(loadApkDir + "/update.apk");
		String _md5 = updateApk.exists() ? AppUtil.getFileMD5String(updateApk)
				: "";
		// A missing update.apk hashes as "", so it can match only an empty md5, and the empty-md5
		// guard rejects that case.
		if (_md5.equalsIgnoreCase(md5) && !"".equals(md5)) {
			loadApkPath = loadApkDir + "/update.apk";
		} else {
			File originalApk = new File(loadApkDir + "/original.apk");
			_md5 = originalApk.exists() ? AppUtil.getFileMD5String(originalApk)
					: "";
			// Here an empty md5 is accepted: with no original.apk both sides are "" and
			// original.apk is still chosen.
			if (_md5.equalsIgnoreCase(md5))
				loadApkPath = loadApkDir + "/original.apk";
			else {
				// On any network type other than 3 or 4, the original.apk is used even though its
				// MD5 does not match.
				int type = AppUtil.getNetWorkType(context);
				if (3 == type || 4 == type)
					downloadApk();
				else
					loadApkPath = loadApkDir + "/original.apk";
			}
		}
	}
	// Downloads the plugin (one retry); falls back to the original apk when the download or its MD5 check fails
	private void downloadApk() {
		// Lets network I/O run on the calling thread. Its callers run on a background thread, and
		// the policy applies only to that thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String url = "https://paygate.example/upwebbusi/sdk/1_0_0_" + pluginVer + ".dat";
		InputStream ins = null;
		FileOutputStream fos = null;
		BufferedInputStream buf = null;
		try {
			URL out = new URL(url);
			URLConnection conn = out.openConnection();
			// Only the connect timeout is set; reads keep the connection's default.
			conn.setConnectTimeout(5000);
			ins = conn.getInputStream();
			File file = new File(loadApkDir + "/download.apk");
			fos = new FileOutputStream(file);
			buf = new BufferedInputStream(ins);
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = buf.read(b)) != -1)
				fos.write(b, 0, len);

			// A download is promoted only when a non-empty serverMd5 matches it. The old
			// update.apk is deleted before the rename, and any update.dex is removed so nothing
			// left from the previous update stays beside the new apk.
			if (!"".equals(serverMd5)&& serverMd5.equalsIgnoreCase(AppUtil.getFileMD5String(file))) {
				new File(loadApkDir + "/update.apk").delete();
				file.renameTo(new File(loadApkDir + "/update.apk"));
				loadApkPath = loadApkDir + "/update.apk";
				File dexFile = new File(loadApkDir + "/update.dex");
				if (dexFile.exists())
					dexFile.delete();
				isUpdate = true;
			} else {
				// A download with a mismatched MD5 is deleted, and the bundled plugin is used.
				file.delete();
				loadApkPath = loadApkDir + "/original.apk";
			}

		} catch (Exception e) {
			// Repeats the same download and MD5 check once with the same URL. A second failure of
			// any kind falls back to original.apk.
			try {
				url = "https://paygate.example/upwebbusi/sdk/1_0_0_"+ pluginVer + ".dat";
				URL out = new URL(url);
				URLConnection conn = out.openConnection();
				conn.setConnectTimeout(5000);
				ins = conn.getInputStream();
				File file = new File(loadApkDir + "/download.apk");
				fos = new FileOutputStream(file);
				buf = new BufferedInputStream(ins);
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = buf.read(b)) != -1)
					fos.write(b, 0, len);

				if (!"".equals(serverMd5)&& serverMd5.equalsIgnoreCase(AppUtil.getFileMD5String(file))) {
					new File(loadApkDir + "/update.apk").delete();
					file.renameTo(new File(loadApkDir + "/update.apk"));
					loadApkPath = loadApkDir + "/update.apk";
					File dexFile = new File(loadApkDir + "/update.dex");
					if (dexFile.exists())
						dexFile.delete();
					isUpdate = true;
				} else {
					file.delete();
					loadApkPath = loadApkDir + "/original.apk";
				}

			} catch (Exception ex) {
				loadApkPath = loadApkDir + "/original.apk";
			}
		}  finally {
			// Closes whichever streams the last attempt left open; a failure to close is only
			// printed.
			try {
				if (ins != null)
					ins.close();
				if (fos != null)
					fos.close();
				if (buf != null)
					buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Sets loadApkDir and, only when original.apk is absent, copies the bundled plugin asset
	 * there, using a different asset below Lollipop. An IOException is printed, and init still
	 * goes on to queue the handler chaining.
	 */
	public void init(Context context) {
		try {
			loadApkDir = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
			loadApkPath = loadApkDir + "/original.apk";
			File original = new File(loadApkPath);
			if (!original.exists()) {
				FileOutputStream fos = null;
				InputStream ins = null;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					ins = context.getResources().getAssets().open("billingSupport.dat");
				else
					ins = context.getResources().getAssets().open("billingSupport4.4.dat");
				if (ins != null) {
					fos = new FileOutputStream(original);
					byte[] b = new byte[1024];
					int len = 0;
					while ((len = ins.read(b)) != -1)
						fos.write(b, 0, len);
					ins.close();
					fos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The runnable keeps only a weak reference to the handler that is current now, and
		// chaining happens when the posted task runs, not inside init.
		weakHandler.post(new GlobalUncaughtRunnable(Thread.getDefaultUncaughtExceptionHandler()));
	}
	/**
	 * Sends map through HttpClientHelper.sendGet and parses the returned string. It returns true
	 * only when the JSON reply has retCode "0000" (case-insensitive), and false for a null, empty
	 * or non-JSON reply. The result is also stored in isAbility.
	 */
	public static boolean getPayAbility(Map map, Context context){
		String url = "http://paygate.example/upwebbusi/gw/hr/notify.do";
		String retCode = null;
		String sendGet;
		try {
			sendGet = HttpClientHelper.sendGet(url, map, "utf-8");
			LogUtil.trace("TUmpRes--->" + sendGet);
			if (null != sendGet&& !sendGet.equalsIgnoreCase("")) {
				JSONObject rst = new JSONObject(sendGet);
				retCode = AppUtil.getString(rst, "retCode");
				LogUtil.trace("retCode:" + retCode);
			}
		} catch (JSONException e) {
			isAbility = false;
			e.printStackTrace();
		}
		if (null != retCode && retCode.equalsIgnoreCase("0000")) {
			LogUtil.trace("一键支付能力：Success");
			isAbility = true;
		} else {
			LogUtil.trace("一键支付能力：Failed");
			isAbility = false;
		}
		
		return isAbility;
	}

	/**
	 * Builds a PluginItem from loadApkPath, taking the first declared activity and service as
	 * launchers. It reports ERROR_ENV when the package info cannot be read or declares no
	 * activity. The listeners post it to the main looper, so it runs on the UI thread.
	 */
	public void loadAndPay(Map payMap, boolean isNetResult, Context context) {
		mPluginItem = new PluginItem();
		mPluginItem.pluginPath = loadApkPath;
		mPluginItem.packageInfo = DLUtils.getPackageInfo(context,
				mPluginItem.pluginPath);
		if ((mPluginItem.packageInfo != null)
				&& (mPluginItem.packageInfo.activities != null)
				&& (mPluginItem.packageInfo.activities.length > 0)) {
			mPluginItem.launcherActivityName = mPluginItem.packageInfo.activities[0].name;
		}
		if ((mPluginItem.packageInfo != null)
				&& (mPluginItem.packageInfo.services != null)
				&& (mPluginItem.packageInfo.services.length > 0)) {
			mPluginItem.launcherServiceName = mPluginItem.packageInfo.services[0].name;
		}

		// Runs even when packageInfo is null, before the checks below decide whether anything
		// starts.
		DLPluginManager.getInstance(context).loadApk(mPluginItem.pluginPath);
		if ((mPluginItem.packageInfo != null)
				&& (mPluginItem.launcherActivityName != null)) {
			// checkParams has already reported the failure, so only the dialog is closed.
			if (!checkParams(payMap)) {
				AppUtil.dismiss(context, dialog);
				return;
			}
			if (AppUtil.hasSimCard(context)) {
				DLPluginManager pluginManager = DLPluginManager.getInstance(context);

				DLIntent intent = new DLIntent(mPluginItem.packageInfo.packageName,
						mPluginItem.launcherActivityName);
				intent.putExtra("merid", (String) payMap.get("merid"));
				intent.putExtra("goodsid", (String) payMap.get("goodsid"));
				intent.putExtra("orderid", (String) payMap.get("orderid"));
				intent.putExtra("orderdate", (String) payMap.get("orderdate"));
				intent.putExtra("amount", (String) payMap.get("amount"));
				
				intent.putExtra("merpriv", (String) payMap.get("merpriv"));
				intent.putExtra("expand", (String) payMap.get("expand"));
				intent.putExtra("goodsinfo", (String) payMap.get("goodsinfo"));
				intent.putExtra("channelid", (String) payMap.get("channelid"));
				intent.putExtra("appid", (String) payMap.get("appid"));
				
				intent.putExtra("isNetResult", isNetResult);
				// Besides the map's fields, the plugin always gets feetype "HFB" and an empty
				// skinid.
				intent.putExtra("feetype", "HFB");
		        intent.putExtra("skinid", "");
		        intent.putExtra("mobileid", (String) payMap.get("mobileid"));
		        intent.putExtra("ordertime", (String) payMap.get("ordertime"));
		        intent.putExtra("logourl", (String) payMap.get("logourl"));
		        intent.putExtra("isupdate", isUpdate);
		        intent.putExtra("upversion", (String) payMap.get("upversion"));
		        
		        // Stored statically on DLProxyActivity before the start, so a later payment
		        // replaces it.
		        DLProxyActivity.setUpPayListener(upPayListener);
		        AppUtil.dismiss(context, dialog);
				pluginManager.startPluginActivity(context, intent);
			} else {
				// Without a SIM the user sees only a toast; upPayListener.onError is not called.
				Toast.makeText(upActivity, ERROR_NO_SMS_STR, Toast.LENGTH_SHORT)
						.show();
				AppUtil.dismiss(context, dialog);
			}
		
		} else {
			AppUtil.dismiss(context, dialog);
			if (!upPayListener.onError(ERROR_ENV, ERROR_ENV_STR)) {
				Toast.makeText(upActivity, ERROR_ENV_STR, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Launcher names stay null when the package declares no activities or services.
	 */
	public class PluginItem
	{
		public String launcherActivityName;
		public String launcherServiceName;
		public String pluginPath;
		public PackageInfo packageInfo;
	}

	/**
	 * Posted by init. It holds the earlier default handler weakly and does nothing if that handler
	 * has been collected by the time it runs.
	 */
	public static final class GlobalUncaughtRunnable implements Runnable
	{
		public WeakReference mExceptionHandler;

		public GlobalUncaughtRunnable(UncaughtExceptionHandler oldExcHandler)
		{
			mExceptionHandler = new WeakReference(oldExcHandler);
		}

		public final void run()
		{
			UncaughtExceptionHandler uncaughtExceptionHandler = (UncaughtExceptionHandler) this.mExceptionHandler.get();
			if (uncaughtExceptionHandler != null)
			{
				// Wraps the default handler current at run time, which may differ from the one
				// held weakly.
				UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new GlobalUncaughtHandler(this, oldHandler));
				LogUtil.trace("main-oldHandler-ok");
			}
		}
	}
}
