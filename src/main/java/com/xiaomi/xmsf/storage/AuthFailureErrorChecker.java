/*
 * Decides on the main thread how a failed async work result should be treated, while the calling
 * thread blocks until the answer arrives. Codes other than -40003 and -10007 are Ignored. A
 * finishing activity gives Failed. Otherwise an auth token of type "micloud" is requested for the
 * account, giving Passed if it comes back and Failed if getResult throws. The caller waits on a
 * lock in rounds of up to 2 minutes and gives up after about 10 minutes. It must run off the main
 * thread, or the posted check cannot run before the wait gives up.
 */
package com.xiaomi.xmsf.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.xmsf.XmsfUtils;
import com.xiaomi.xmsf.common.AsyncWorkItem;
import com.xiaomi.xmsf.common.IAsyncWorkProgressListener;

import miuipub.net.XmsfManager;

public class AuthFailureErrorChecker {

    /**
     * Returned as is when the wait times out before any decision is written.
     */
    IAsyncWorkProgressListener.CheckErrorResult mResult = IAsyncWorkProgressListener.CheckErrorResult.Ignored;
    /**
     * Guarded by waitObject; it is set together with mResult so the waiting loop can tell a real
     * answer from a timeout or interrupt.
     */
    boolean mNotified = false;

    public IAsyncWorkProgressListener.CheckErrorResult onCheckError(final Activity activity,
            final AsyncWorkItem.WorkExecutionResult result) {
        final Object waitObject = new Object();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (result.mCode != -40003
                        && result.mCode != -10007) {
                    synchronized (waitObject) {
                        mResult = IAsyncWorkProgressListener.CheckErrorResult.Ignored;
                        mNotified = true;
                        waitObject.notify();
                    }
                    return;
                }
                // A finishing activity is reported Failed without asking for a token.
                if (activity.isFinishing()) {
                    synchronized (waitObject) {
                        mResult = IAsyncWorkProgressListener.CheckErrorResult.Failed;
                        mNotified = true;
                        waitObject.notify();
                    }
                    return;
                }
                XmsfManager manager = XmsfUtils.getXmsfManager(activity);
                AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // The token itself is discarded; only whether getResult throws decides
                            // Passed or Failed.
                            future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                            synchronized (waitObject) {
                                mResult = IAsyncWorkProgressListener.CheckErrorResult.Passed;
                                mNotified = true;
                                waitObject.notify();
                            }
                        } catch (Exception e) {
                            synchronized (waitObject) {
                                mResult = IAsyncWorkProgressListener.CheckErrorResult.Failed;
                                mNotified = true;
                                waitObject.notify();
                            }
                        }
                    }
                };
                Account xiaomiAccount = manager.getXiaomiAccount();
                manager.getAuthToken(xiaomiAccount, "micloud", null,
                        activity, callback, null);
            }

        });
        long startWaitingTime = System.currentTimeMillis();
        while (true) {
            synchronized (waitObject) {
                // Checked before waiting, because the answer may have been posted before this
                // thread took the lock.
                if (mNotified) {
                    break;
                }
                try {

                    // Wakes at least every 120000 ms, about 2 minutes. Interrupts are swallowed
                    // and the loop continues.
                    waitObject.wait(120000);
                } catch (InterruptedException ignored) {
                }
                if (mNotified) {
                    break;
                }
                // The total is checked only after a wait returns, so the real limit can exceed
                // 600000 ms by up to one wait.
                if(System.currentTimeMillis()-startWaitingTime>600000){
                    break;
                }
            }
        }
        return mResult;
    }

}
