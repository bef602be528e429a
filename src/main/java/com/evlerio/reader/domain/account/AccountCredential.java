package com.evlerio.reader.domain.account;

/**
 * The account a web-service call is made for; the user id is sent when there is one.
 */
public class AccountCredential {
    private final PersonalAccount account;

    /**
     * Accepts a null account for a signed-out user; getUserId then returns null.
     */
    public AccountCredential(PersonalAccount account) {
        this.account = account;
    }

    /**
     * @return The signed-in user id, or null when not signed in.
     */
    public String getUserId() {
        return account == null ? null : account.getUserId();
    }
}
