/*
 * Base class for storage tasks run by AsyncWork. Each attempt checks that the item is still
 * executable, waits before retries, checks that the signed-in account is the one the item belongs
 * to, fetches a micloud auth token and passes the parsed token to the subclass's execute. If the
 * subclass returns -40003, the token is invalidated and the whole sequence runs once more with a
 * new token. mAuthTokenRenewed is reset at the start of each attempt, so only one renewal happens
 * per attempt.
 */
package com.xiaomi.xmsf.storage;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.xmsf.XmsfUtils;
import com.xiaomi.xmsf.common.AsyncWork;
import com.xiaomi.xmsf.common.AsyncWorkItem.WorkExecutionResult;
import com.xiaomi.xmsf.common.IAsyncWorkPersistent;

import miuipub.net.ExtendedAuthToken;
import miuipub.net.XmsfManager;

public abstract class MiCloudFileSystemTask extends AsyncWork implements IMiCloudFileSystemTask {
	private boolean mAuthTokenRenewed;

	public MiCloudFileSystemTask(Context applicationContext, MiCloudFileSystemTaskItem workItem, IAsyncWorkPersistent persistent) {
		super(applicationContext, workItem, persistent);
	}
	
	@Override
	protected final WorkExecutionResult execute(int retryCount) {
		mAuthTokenRenewed = false;
			
		if(!((MiCloudFileSystemTaskItem) getWorkItem()).isExecutable()) {
			return WorkExecutionResult.createForUserCancel(-2, true, true);
		}
		
		// Delay before a retry: attempt 1 waits 10 s, attempt 2 waits 20 s, and every later
		// attempt waits 300 s; an interrupt only cuts the wait short.
		if (retryCount > 0) {
		    int sleepSec = 300;
			if (retryCount <= 2) {
                sleepSec = retryCount * 10;
            }
			try {
                Thread.sleep(sleepSec * 1000);
            } catch (InterruptedException ex) {
            }
		}

		return executeStorageTask();
	}

	private WorkExecutionResult executeStorageTask() {
		// Checked again because the item may be cancelled during the retry wait or before the
		// recursive renewal call.
		if(!((MiCloudFileSystemTaskItem) getWorkItem()).isExecutable()) {
			return WorkExecutionResult.createForUserCancel(-2, true, true);
		}
		
		XmsfManager xmsfManager = XmsfUtils.getXmsfManager(getApplicationContext(), true);
		Account account = xmsfManager.getXiaomiAccount();
		if (account == null) {
			return WorkExecutionResult.createForFail(-10005, true, true);    
		}
		
		// A token is requested only for the account named in the item; a different signed-in
		// account fails with -10006 before any token is fetched.
		if(!account.name.equals(((MiCloudFileSystemTaskItem) getWorkItem()).getMiAccountId())) {
			return WorkExecutionResult.createForFail(-10006, true, true);
		}
		
		String cloudAuthToken = null;
		try {
		    // This blocks, so it must run on a worker thread; both an exception and an empty token
		    // end in -10007.
		    cloudAuthToken = xmsfManager.blockingGetAuthToken(account, "micloud", false);
		} catch (Exception e) {
		    return WorkExecutionResult.createForFail(-10007, true, false);
		}

		if(!((MiCloudFileSystemTaskItem) getWorkItem()).isExecutable()) {
			return WorkExecutionResult.createForUserCancel(-2, true, true);
		}
		
		if(TextUtils.isEmpty(cloudAuthToken)) {
		    return WorkExecutionResult.createForFail(-10007, true, false);
		}
		
		WorkExecutionResult executionResult = execute(ExtendedAuthToken.parse(cloudAuthToken));
		
		// If the item was cancelled while the subclass ran, its result is returned as is, with no
		// token renewal.
		if(!((MiCloudFileSystemTaskItem) getWorkItem()).isExecutable()) {
			return executionResult;
		}
		
		// on an invalid credential, invalidate the token and retry once with a fresh one
		if(!executionResult.mOk
				&& !executionResult.mUserCanceled
				&& executionResult.mCode == -40003
				&& !mAuthTokenRenewed) {
			xmsfManager.invalidateAuthToken("com.xiaomi", cloudAuthToken);
			mAuthTokenRenewed = true;
			// The recursive call repeats every check and fetches a fresh token; the flag set just
			// above stops a second renewal.
			return executeStorageTask();
		}
		
		return executionResult;
	}
	
	protected abstract WorkExecutionResult execute(ExtendedAuthToken authToken);
}
