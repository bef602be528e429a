/*
 * A sign-in or register dialog built in code, with a name field, a password field and an OK
 * button. The name is prefilled from the given account. On OK, onOk adds the account through the
 * sign-in service, hands the result to the caller's callback, then closes the dialog.
 */
package com.evlerio.reader.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlerio.reader.domain.account.AccountLoginResult;
import com.evlerio.reader.domain.account.PersonalAccount;

import miuipub.accounts.ExtraAccountManager;

/**
 * Sign-in dialog: a name, a password and OK. OK with a name signs in through the sign-in service
 * and hands the result to the callback.
 */
class LoginDialog extends Dialog {
    /**
     * Called on the main thread from the OK click, before the dialog is dismissed.
     */
    interface Callback {
        void onLoginSucceeded(AccountLoginResult result);
    }

    private final Activity activity;
    private final String serviceUrl;
    private final boolean needRegister;
    private final boolean isRegister;
    private final Callback callback;
    private final EditText nameView;

    LoginDialog(Activity activity, PersonalAccount account, String serviceUrl, boolean needRegister, boolean isRegister, Callback callback) {
        super(activity);
        this.activity = activity;
        this.serviceUrl = serviceUrl;
        this.needRegister = needRegister;
        this.isRegister = isRegister;
        this.callback = callback;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(activity);
        nameView.setHint("账号");
        nameView.setMinEms(12);
        // account may be null. The user id is fetched twice, once to test it and once to show it.
        if (account != null && account.getUserId() != null) {
            nameView.setText(account.getUserId());
        }
        content.addView(nameView);
        EditText passwordView = new EditText(activity);
        passwordView.setHint("密码");
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(passwordView);
        Button okView = new Button(activity);
        // The button text and the title both follow isRegister.
        okView.setText(isRegister ? "注册" : "登录");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        content.addView(okView);
        setContentView(content);
        setTitle(isRegister ? "注册" : "登录");
    }

    private void onOk() {
        // The name is trimmed, so a name of only spaces counts as empty, and OK then does nothing
        // and leaves the dialog open.
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        AccountLoginResult result = new AccountLoginResult();
        // Only the account is filled in here, and the token fields stay null.
        result.account = ExtraAccountManager.addXiaomiAccount(activity, name);
        // The callback runs before dismiss(), so the result is set before any dismiss listener
        // closes the activity.
        callback.onLoginSucceeded(result);
        dismiss();
    }
}
