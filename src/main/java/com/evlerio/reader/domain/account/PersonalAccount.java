package com.evlerio.reader.domain.account;

import android.accounts.Account;

import com.evlerio.reader.DkApp;

import miuipub.accounts.ExtraAccountManager;

/**
 * The signed-in personal account, as the sign-in service holds it.
 */
public class PersonalAccount {
    public PersonalAccount() {
    }

    /**
     * @return The name of the signed-in account, or null when nobody is signed in.
     */
    public String getUserId() {
        // Read fresh on every call, so a sign-in or sign-out shows up at once; nothing is cached
        // here.
        Account account = ExtraAccountManager.getXiaomiAccount(DkApp.get());
        return account == null ? null : account.name;
    }
}
