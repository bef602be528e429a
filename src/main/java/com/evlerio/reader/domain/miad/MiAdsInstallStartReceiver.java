/*
 * Forwards each received broadcast to the ad manager's onAdInstallStart, through the app's
 * runWhenReady.
 */
package com.evlerio.reader.domain.miad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlerio.reader.DkApp;

public class MiAdsInstallStartReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The application context is kept instead of the receiver's, whose validity ends with
		// onReceive, in case the runnable runs later.
		final Context applicationContext = context.getApplicationContext();
		DkApp.get().runWhenReady(new Runnable(){
			
			@Override
			public void run() {
				MiAdsManager.getInstance().onAdInstallStart(applicationContext, intent);
			}
		});
	}
}
