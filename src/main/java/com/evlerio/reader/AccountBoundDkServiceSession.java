/*
 * Ties the service login directly to the personal account. Login succeeds at once with the current
 * PersonalAccount, and relogin asks AccountManager2 to log in again the account id captured when
 * the session opened.
 */
package com.evlerio.reader;

import com.evlerio.reader.domain.account.AccountManager2;
import com.evlerio.reader.domain.account.LoginCallback;
import com.evlerio.reader.domain.account.PersonalAccount;

public abstract class AccountBoundDkServiceSession extends AccountBoundServiceSession {
    public AccountBoundDkServiceSession(WebSessionCreator webSessionCreator) {
        super(webSessionCreator);
    }

    @Override
    protected final void loginService(final LoginCallback loginCallback) {
        loginCallback.onLoginOk(AccountManager2.get().getAccount(PersonalAccount.class));
    }

    @Override
    protected final void reloginService(final LoginCallback loginCallback) {
        // accountInfo was set in open() before any web session ran, and relogin is only started
        // from those web session callbacks, so it is non-null here.
        AccountManager2.get().reloginAccount(PersonalAccount.class, getSessionAccountInfo().accountId, loginCallback);
    }
}
