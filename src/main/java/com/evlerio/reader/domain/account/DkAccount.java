/*
 * Account for the app's own sign-in. It holds a user id, a name and parsed user info, and leaves
 * interactive login flows to a static listener. Server operations (rename, bind, login by name or
 * phone, logout, refresh) each build a task bound to this account and call open() on it. The login
 * entry points first check connectivity and report an error through the callback when offline.
 * loadAccount fills the fields from stored values, parsing the credential into user info.
 */
package com.evlerio.reader.domain.account;

import android.app.Activity;

import com.evlerio.reader.common.network.NetworkMonitor;

public class DkAccount extends AbstractAccount {
    /**
     * Shared by all instances. It must be set before login or ensureLogin, which call it without a
     * null check.
     */
    private static DkAccountListener sAccountListener = null;
    String userId;
    String userName;
    DkUserInfo userInfo;

    @Override
    public AccountDetails getDetails() {
        return this.getUserInfo();
    }

    public DkAccount(AccountContext accountInfo) {
        super(accountInfo);
        this.userId = "";
        this.userName = "";
        this.userInfo = new DkUserInfo();
    }

    public static void setAccountListener(DkAccountListener accountListener) {
        sAccountListener = accountListener;
    }

    /**
     * The assertions hold only when assertions are enabled. They require a callback and an account
     * that is not empty.
     */
    public void updateUserName(String userName, UserNameCallback callback) {
        assert callback != null;

        assert !this.isEmpty();

        (new UpdateUserNameTask(this, userName, callback)).open();
    }

    public void bindAccount(AccountDetails other, String password, String verifyCode, BindAccountCallback callback) {
        assert callback != null;

        assert !this.isEmpty();

        (new BindAccountTask(this, other, password, verifyCode, callback)).open();
    }

    public void loginWithUserName(String userName, DkLoginListener callback) {
        if (this.ensureNetwork(callback)) {
            (new UserNameLoginTask(this, userName, callback)).open();
        }
    }

    public void loginWithPhone(String phone, String code, DkLoginListener callback) {
        if (this.ensureNetwork(callback)) {
            // The task receives both the trimmed phone number and the phone number exactly as
            // passed in.
            String trimmedPhone = phone.trim();
            (new PhoneLoginTask(this, code, trimmedPhone, callback, phone)).open();
        }
    }

    @Override
    public String getLoginName() {
        return this.userInfo.loginName;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getUserName() {
        return this.userName;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.DUO_KAN;
    }

    public DkUserInfo getUserInfo() {
        return this.userInfo;
    }

    @Override
    public void login(LoginCallback callback) {
        assert callback != null;

        sAccountListener.login(this, callback);
    }

    @Override
    public void ensureLogin(LoginCallback callback) {
        assert callback != null;

        // A non-empty account has its existing session verified. An empty one leads to a login
        // prompt.
        if (!this.isEmpty()) {
            sAccountListener.verifyLogin(this, callback);
        } else {
            sAccountListener.promptLogin(this, callback);
        }

    }

    @Override
    public void logout(LogoutCallback callback) {
        assert callback != null;

        assert !this.isEmpty();

        (new LogoutTask(this)).open();
        // Logout does not wait for the task. The name is cleared and saved, and the callback and
        // listeners are notified at once. userId is left unchanged.
        this.userName = "";
        this.save();
        callback.onLoggedOut(this);
        AccountSupport.notifyLoggedOut(this);
    }

    @Override
    public void refresh(Activity activity, RefreshCallback callback) {
        (new RefreshTask(this, callback)).open();
    }

    @Override
    protected void loadAccount(String userId, String userName, String credential) {
        this.userId = userId;
        this.userName = userName;
        // User info, and with it getLoginName(), is replaced by whatever the credential parses to.
        this.userInfo = DkUserInfo.parse(credential);
    }

    // Reports a login error through the callback when there is no network connection.
    private boolean ensureNetwork(DkLoginListener callback) {
        // Returning false stops the caller from opening its login task.
        if (!NetworkMonitor.get().isNetworkConnected()) {
            callback.onLoginError(this, AccountSupport.getString(com.evlerio.resources.Strings.report_no_network_error));
            return false;
        } else {
            return true;
        }
    }
}
