package com.dallanex.huafubao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.huafubao.utils.AppUtil;
import com.dallanex.huafubao.utils.LogUtil;
import com.dallanex.huafubao.volley.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the version reply, already decrypted by StringRequest, and stores serverMd5 and piv on
 * the UpPay. It then runs the same apk choice and launch as the error path.
 */
class Md5ResponseListener implements Response.Listener<String>
{
	final UpPay upPay;
	final Context context;
	final Map payMap;
	final boolean isNetQuery;

	Md5ResponseListener(UpPay upPay, Context context, Map payMap, boolean isNetQuery)
	{
		this.upPay = upPay;
		this.context = context;
		this.payMap = payMap;
		this.isNetQuery = isNetQuery;
	}

	@Override
	public void onResponse(String response)
	{
		JSONObject data = null;
		try
		{
			data = new JSONObject(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// A reply that is not JSON leaves the known MD5 and version, as a failed request does.
		if (data != null)
		{
			LogUtil.trace("response:" + data.toString());
			// These must be set before the thread starts: the worker reads serverMd5, and
			// downloadApk builds its URL from pluginVer.
			upPay.serverMd5 = AppUtil.getString(data, "serverMd5");
			LogUtil.trace("serverMd5:" + upPay.serverMd5);
			upPay.pluginVer = AppUtil.getString(data, "piv");
			LogUtil.trace("pluginVer:" + upPay.pluginVer);
		}
		// The plugin check may download it, so it runs off the UI thread; the plugin starts on the UI thread.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					upPay.getLoadApkPath(upPay.serverMd5, context);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						upPay.loadAndPay(payMap, isNetQuery, context);
					}
				});
			}
		}.start();
	}
}
