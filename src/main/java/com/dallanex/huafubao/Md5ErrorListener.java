/*
 * Handles a failed plugin-version request from UpPay.fetchMd5AndPay. It keeps the MD5 that
 * UpPay.serverMd5 already holds and picks the plugin apk on a new thread. It then posts loadAndPay
 * to the main looper with the map, flag and context it was built with, so a failed request still
 * leads to payment.
 */
package com.dallanex.huafubao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.huafubao.volley.Response;
import com.dallanex.huafubao.volley.VolleyError;

import java.io.IOException;
import java.util.Map;

class Md5ErrorListener implements Response.ErrorListener
{
	final UpPay upPay;
	final Context context;
	final Map payMap;
	final boolean isNetQuery;

	Md5ErrorListener(UpPay upPay, Context context, Map payMap, boolean isNetQuery)
	{
		this.upPay = upPay;
		this.context = context;
		this.payMap = payMap;
		this.isNetQuery = isNetQuery;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// The plugin check may download it, so it runs off the UI thread; the plugin starts on the UI thread.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// An IOException here is only printed, and loadAndPay still runs with whatever
					// loadApkPath the check left.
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
