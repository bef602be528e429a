/*
 * Answers an Android account-authenticator request with no open or close animation. Once the app
 * reports ready, it reads an action code from the launching intent and does one of three things:
 * returns an existing Xiaomi account, opens a login or register dialog, or cancels. The pending
 * AccountAuthenticatorResponse is stored in SetupData so dialog callbacks and onDestroy can reach
 * it. setAuthResult and setAuthResultFromAccount each answer it and then clear it, so a later call
 * finds null and does nothing. As a result, onDestroy reports a cancel only when no answer was
 * sent before.
 */
package com.evlerio.reader.ui.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.domain.account.AccountLoginResult;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.xiaomi.xmsf.account.data.SetupData;

import android.accounts.AccountAuthenticatorResponse;
import miuipub.accounts.ExtraAccountManager;
import miuipub.net.ExtendedAuthToken;

public class MiCloudAccountActionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A zero animation on entry matches the zero animation that finish uses on exit.
		overridePendingTransition(0, 0);

		// handleIntent must wait until the app is ready; the runnable is handed this activity to
		// call it.
		DkApp.get().runWhenReady(new HandleIntentRunnable(this));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// If a result was already sent, the stored response is null and this call does nothing.
		if (DkApp.get().isReady()) {
			setAuthResult(null);
		}
		super.onDestroy();
	}

	void handleIntent(Intent intent) {
		AccountAuthenticatorResponse response = intent
				.getParcelableExtra("accountAuthenticatorResponse");
		if (response != null) {
			SetupData.setAccountAuthenticatorResponse(response);
			// Tells the account framework that the request goes on in this UI instead of timing
			// out.
			response.onRequestContinued();
		}

		// A missing extra defaults to 0, the login path. For example, 0 returns the existing
		// account or shows login, 1 shows register, and 2 cancels.
		int action = intent.getIntExtra("account_action_type", 0);
		if (action == 0) {
			Account account = ExtraAccountManager
					.getXiaomiAccount(MiCloudAccountActionActivity.this);
			if (account != null) {
				setAuthResult(account);
				finish();
			} else {
				showLoginDialog(intent);
			}
		} else if (action == 1) {
			showRegisterDialog(intent);
		} else {
			setAuthResult(null);
			finish();
		}
	}

	private void showLoginDialog(Intent intent) {
		Bundle options = intent.getExtras();
		boolean needRegister = false;
		if (options != null) {
			needRegister = options.getBoolean("add_option_register_account",
					false);
		}
		String service = intent.getStringExtra("extra_service_url");
		PersonalAccount cloudAccount = AccountManager.get().getAccount(
				PersonalAccount.class);
		// The register path passes false and true for these two flags instead.
		LoginDialog loginDialog = new LoginDialog(this, cloudAccount, service,
				needRegister, false, new LoginDialogCallback(this));

		loginDialog.setOnDismissListener(new LoginDialogDismissListener(this));
		loginDialog.show();
	}

	private void showRegisterDialog(Intent intent) {
		String service = intent.getStringExtra("extra_service_url");
		PersonalAccount cloudAccount = AccountManager.get().getAccount(
				PersonalAccount.class);
		LoginDialog loginDialog = new LoginDialog(this, cloudAccount, service,
				false, true, new RegisterDialogCallback(this));

		loginDialog.setOnDismissListener(new RegisterDialogDismissListener(this));
		loginDialog.show();
	}

	void setAuthResult(Account account) {
		AccountAuthenticatorResponse response = SetupData.getAccountAuthenticatorResponse();
		if (response != null) {
			if (account != null) {
				Bundle bundle = new Bundle();
				bundle.putString("authAccount", account.name);
				bundle.putString("accountType", account.type);
				response.onResult(bundle);
			} else {
				// A null account is reported to the caller as a user cancel.
				response.onError(android.accounts.AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			SetupData.setAccountAuthenticatorResponse(null);
		}
	}

	void setAuthResultFromAccount(AccountLoginResult result) {
		AccountAuthenticatorResponse response = SetupData.getAccountAuthenticatorResponse();
		if (response != null) {
			if (result != null) {
				Bundle bundle = new Bundle();
				bundle.putString("authAccount", result.account.name);
				bundle.putString("accountType", result.account.type);
				// If serviceId is non-empty, the token is the plain form of an ExtendedAuthToken
				// built from serviceToken and security. If it is empty, the stored authToken is
				// sent. A non-null result must carry a non-null account.
				bundle.putString(
						"authtoken",
						!TextUtils.isEmpty(result.serviceId) ? ExtendedAuthToken
								.build(result.serviceToken, result.security)
								.toPlain() : result.authToken);

				response.onResult(bundle);
			} else {
				response.onError(android.accounts.AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			SetupData.setAccountAuthenticatorResponse(null);
		}
	}
}
