/*
 * Performs the service login with an auth token from XmsfManager. It takes the account XmsfManager
 * reports, requests a token of the configured type for it and parses the "authtoken" result into
 * an ExtendedAuthToken. The outcome goes to the LoginCallback with the current PersonalAccount.
 * Relogin first invalidates the held token and then repeats the same request. The account and
 * token are kept for subclasses through the getters.
 */
package com.evlerio.reader;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

import com.evlerio.reader.domain.account.AccountManager2;
import com.evlerio.reader.domain.account.LoginCallback;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.xiaomi.xmsf.XmsfUtils;

import miuipub.net.ExtendedAuthToken;
import miuipub.net.XmsfManager;

public abstract class MiServiceSession extends AccountBoundServiceSession {
	private final Activity activity;
	private final String authTokenType;
	private Account miAccount;
	/**
	 * Null until a token request succeeds, and replaced by each successful relogin.
	 */
	ExtendedAuthToken miServiceToken;

	public MiServiceSession(Activity activity, String authTokenType,
			WebSessionCreator webSessionCreator) {
		super(webSessionCreator);
		this.activity = activity;
		this.authTokenType = authTokenType;
	}

	protected Account getMiAccount() {
		return miAccount;
	}

	protected ExtendedAuthToken getMiServiceToken() {
		return miServiceToken;
	}

	@Override
	protected final void loginService(final LoginCallback loginCallback) {
		XmsfManager xmsfManager = XmsfUtils
				.getXmsfManager(DkApp.get().getApplicationContext());
		// Stored before the token request so getMiAccount() reflects the account the token was
		// requested for.
		miAccount = xmsfManager.getXiaomiAccount();
		xmsfManager.getAuthToken(miAccount, authTokenType, null, activity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							// Any exception here, from getResult() or from parsing, is caught and
							// reported as onLoginError with an empty info string.
							String token = future.getResult()
									.getString("authtoken");
							miServiceToken = ExtendedAuthToken.parse(token);
							loginCallback.onLoginOk(AccountManager2.get().getAccount(
									PersonalAccount.class));
						} catch (Exception e) {
							e.printStackTrace();
							loginCallback.onLoginError(AccountManager2.get().getAccount(
									PersonalAccount.class), "");
						}
					}
				}, null);
	}

	// Drops the current token before requesting a fresh one.
	@Override
	protected final void reloginService(final LoginCallback loginCallback) {
		XmsfManager xmsfManager = XmsfUtils
				.getXmsfManager(DkApp.get().getApplicationContext());
		// Needs a non-null miServiceToken. Relogin only follows a web attempt, which only runs
		// after loginService reported success and set the token.
		xmsfManager.invalidateAuthToken("com.xiaomi", miServiceToken.toPlain());
		miAccount = xmsfManager.getXiaomiAccount();
		xmsfManager.getAuthToken(miAccount, authTokenType, null, activity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							String token = future.getResult()
									.getString("authtoken");
							miServiceToken = ExtendedAuthToken.parse(token);
							loginCallback.onLoginOk(AccountManager2.get().getAccount(
									PersonalAccount.class));
						} catch (Exception e) {
							e.printStackTrace();
							loginCallback.onLoginError(AccountManager2.get().getAccount(
									PersonalAccount.class), "");
						}
					}
				}, null);
	}
}
