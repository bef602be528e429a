/*
 * Runs web requests for the current personal account. open() queries the account, records its
 * identity and calls the subclass's service login. On success, doExecution() asks the
 * WebSessionCreator for a session whose callbacks lead back to this object. Three fields are
 * shared across those callbacks: authFailed marks an AuthenticationFailureException in the current
 * attempt, reloginAttempted allows one relogin per open, and accountInfo is the identity later
 * compared with the current account. Subclasses supply login and relogin and receive the outcome
 * hooks.
 */
package com.evlerio.reader;

import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.Account2;
import com.evlerio.reader.domain.account.AccountInfo;
import com.evlerio.reader.domain.account.AccountManager2;
import com.evlerio.reader.domain.account.AccountQueryCallback;
import com.evlerio.reader.domain.account.LoginCallback;
import com.evlerio.reader.domain.account.PersonalAccount;

import java.io.UnsupportedEncodingException;

import miuipub.net.exception.AuthenticationFailureException;

import org.json.JSONException;

public abstract class AccountBoundServiceSession {
	private final WebSessionCreator creator;
	/**
	 * Reset by open() and at the start of every doExecution(), so it only describes the latest
	 * attempt.
	 */
	boolean authFailed;
	/**
	 * Reset only in open(), so across retries a second authentication failure goes straight to
	 * onSessionAccountExpired().
	 */
	boolean reloginAttempted;
	/**
	 * Null until the account query succeeds, and refreshed after each successful relogin.
	 */
	AccountInfo accountInfo;
	/**
	 * Never cleared, so each instance can be opened once and a second open() throws.
	 */
	private boolean opened;

	public AccountBoundServiceSession(WebSessionCreator creator) {
		this.creator = creator;
		accountInfo = null;
		opened = false;
		authFailed = false;
		reloginAttempted = false;
	}

	protected AccountInfo getSessionAccountInfo() {
		return accountInfo;
	}

	public void open() {
		if (opened) {
			throw new IllegalStateException();
		}
		opened = true;
		authFailed = false;
		reloginAttempted = false;
		// Runs before the account query, so this hook comes first in every open.
		onSessionOpen();
		AccountManager2.get().queryAccount(PersonalAccount.class,
				new AccountQueryCallback() {
					@Override
					public void onQueryAccountOk(Account2 account) {
						// Captured before loginService so that relogin and the logoff check have
						// an identity to compare against.
						accountInfo = new AccountInfo(account);
						loginService(new LoginCallback() {
							@Override
							public void onLoginOk(Account2 account) {
								doExecution();
							}

							@Override
							public void onLoginError(Account2 account,
									String return_info) {
								onSessionLoginServiceFailed();
							}
						});
					}

					@Override
					public void onQueryAccountError(Account2 account,
							String return_info) {
						// Without a queried account, neither service login nor any web request is
						// attempted.
						onSessionNoLoginAccount();
					}
				});
	}

	protected void doExecution() {
		// Cleared so that a retry after relogin is judged only by its own result.
		authFailed = false;
		creator.createWebSession(new WebSessionCallback() {
			@Override
			public void onSessionOpen(WebSession session) {
			}

			@Override
			public void onSessionTry(WebSession in_session)
					throws UnsupportedEncodingException,
					AuthenticationFailureException, JSONException {
				AccountBoundServiceSession.this.onSessionTry(in_session);
			}

			@Override
			public boolean onSessionException(WebSession in_session,
					Exception exception) {
				// Authentication failures skip the subclass's onSessionException and return false.
				// The flag is acted on later in onSessionSucceeded or onSessionFailed.
				if (exception instanceof AuthenticationFailureException) {
					authFailed = true;
					return false;
				}
				return AccountBoundServiceSession.this
						.onSessionException(exception);
			}

			// On an authentication failure the service login is renewed once and the request retried.
			@Override
			public void onSessionSucceeded(WebSession session) {
				// The logoff check comes first: if the current account differs from the captured
				// one, the result is discarded in favour of onSessionAccountLogoffed().
				if (isSessionAccountLogoffed()) {
					onSessionAccountLogoffed();
				} else if (authFailed) {
					// Trace: the first request fails authentication, so reloginAttempted becomes
					// true and a successful relogin re-runs doExecution(). If that retry also
					// fails authentication, this branch is skipped and the account is reported
					// expired.
					if (!reloginAttempted) {
						reloginAttempted = true;
						reloginService(new LoginCallback() {
							@Override
							public void onLoginOk(Account2 account) {
								// Re-captured so the next logoff check compares against the
								// account as it is after relogin.
								accountInfo = new AccountInfo(AccountManager2
										.get().getAccount(PersonalAccount.class));
								doExecution();
							}

							@Override
							public void onLoginError(Account2 account,
									String return_info) {
								onSessionAccountExpired();
							}
						});
					} else {
						onSessionAccountExpired();
					}
				} else {
					AccountBoundServiceSession.this.onSessionSucceeded();
				}
			}

			@Override
			public void onSessionFailed(WebSession session) {
				// Makes the same checks in the same order as onSessionSucceeded, so an
				// authentication failure gets the same handling whichever of the two ends the
				// session.
				if (isSessionAccountLogoffed()) {
					onSessionAccountLogoffed();
				} else if (authFailed) {
					if (!reloginAttempted) {
						reloginAttempted = true;
						reloginService(new LoginCallback() {
							@Override
							public void onLoginOk(Account2 account) {
								accountInfo = new AccountInfo(AccountManager2
										.get().getAccount(PersonalAccount.class));
								doExecution();
							}

							@Override
							public void onLoginError(Account2 account,
									String return_info) {
								onSessionAccountExpired();
							}
						});
					} else {
						onSessionAccountExpired();
					}
				} else {
					AccountBoundServiceSession.this.onSessionFailed();
				}
			}

			@Override
			public void onSessionCancelled(WebSession session) {
				AccountBoundServiceSession.this.onSessionCancelled();
			}

			@Override
			public void onSessionClosed(WebSession session) {
				AccountBoundServiceSession.this.onSessionClosed();
			}
		}).open();
	}

	/**
	 * True whenever the current account differs from the captured identity, not only after an
	 * explicit logoff. Assumes accountInfo is set, which holds once open()'s query has succeeded.
	 */
	final boolean isSessionAccountLogoffed() {
		return !accountInfo.isSameAccount(new AccountInfo(AccountManager2.get().getAccount(
				PersonalAccount.class)));
	}

	protected void onSessionOpen() {
	}

	/**
	 * The session continues only when loginCallback.onLoginOk is called, and onLoginError leads to
	 * onSessionLoginServiceFailed(). accountInfo is already set when this runs.
	 */
	protected abstract void loginService(final LoginCallback loginCallback);

	/**
	 * onLoginOk makes doExecution() run again, and onLoginError reports the account as expired.
	 */
	protected abstract void reloginService(
			final LoginCallback loginCallback);

	protected abstract void onSessionNoLoginAccount();

	protected abstract void onSessionLoginServiceFailed();

	protected abstract void onSessionAccountLogoffed();

	protected abstract void onSessionAccountExpired();

	protected abstract void onSessionTry(WebSession session)
			throws UnsupportedEncodingException, AuthenticationFailureException,
			JSONException;

	/**
	 * The default returns true for non-authentication exceptions. Subclasses override it to change
	 * that answer.
	 */
	protected boolean onSessionException(Exception exception) {
		return true;
	}

	protected abstract void onSessionSucceeded();

	protected abstract void onSessionFailed();

	protected void onSessionCancelled() {
	}

	protected void onSessionClosed() {
	}
}
