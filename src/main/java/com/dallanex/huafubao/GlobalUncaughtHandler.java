package com.dallanex.huafubao;

import com.dallanex.huafubao.utils.LogUtil;

import java.lang.Thread.UncaughtExceptionHandler;

class GlobalUncaughtHandler implements UncaughtExceptionHandler
{
	final UpPay.GlobalUncaughtRunnable runnable;
	final UncaughtExceptionHandler finalExceptionHandler;

	GlobalUncaughtHandler(UpPay.GlobalUncaughtRunnable gur, UncaughtExceptionHandler oldExcHandler)
	{
		this.runnable = gur;
		this.finalExceptionHandler = oldExcHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (finalExceptionHandler == null || ex == null)
		{
			System.exit(2);
		}
		else
		{
			try
			{
				finalExceptionHandler.uncaughtException(thread, ex);
				LogUtil.trace("main-oldHandler-error");
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			LogUtil.trace("main-oldHandler-error");
		}
	}
}
