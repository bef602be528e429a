package com.evlerio.reader.domain.account;

import android.accounts.Account;

/**
 * What a sign-in gives back: the account and its tokens.
 */
public class AccountLoginResult {
    /**
     * Plain public fields with no constructor, so any value that is never assigned stays null.
     */
    public Account account;
    public String authToken;
    public String serviceId;
    public String serviceToken;
    public String security;
}
