/*
 * Wraps the earlier default uncaught-exception handler: a crash is passed to that handler, and the
 * process exits with status 2 when there is no earlier handler or no throwable.
 * UpPay.GlobalUncaughtRunnable installs it.
 */
package com.dallanex.huafubao;

import com.dallanex.huafubao.utils.LogUtil;

import java.lang.Thread.UncaughtExceptionHandler;

class GlobalUncaughtHandler implements UncaughtExceptionHandler
{
	final UpPay.GlobalUncaughtRunnable runnable;
	final UncaughtExceptionHandler oldHandler;

	GlobalUncaughtHandler(UpPay.GlobalUncaughtRunnable runnable, UncaughtExceptionHandler oldHandler)
	{
		this.runnable = runnable;
		this.oldHandler = oldHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (oldHandler == null || ex == null)
		{
			System.exit(2);
		}
		else
		{
			try
			{
				oldHandler.uncaughtException(thread, ex);
				LogUtil.trace("main-oldHandler-error");
				return;
			}
			catch (Exception e)
			{
				// An exception thrown by the earlier handler is printed and then traced, instead
				// of ending the thread here.
				e.printStackTrace();
			}
			LogUtil.trace("main-oldHandler-error");
		}
	}
}
