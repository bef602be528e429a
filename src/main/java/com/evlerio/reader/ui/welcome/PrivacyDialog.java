/*
 * Confirm dialog that records the user's privacy choice and passes its show, cancel, OK, No and
 * dismiss events to a listener. OK and No run the base handling, dismiss the dialog if it is still
 * showing, record agreement or decline with PrivacyManager, and then tell the listener. The key
 * string is only stored and returned.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.view.Gravity;

import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.ui.general.ConfirmDialog;

public class PrivacyDialog extends ConfirmDialog {
    private final PrivacyDialogListener listener;
    private final String key;

    public PrivacyDialog(Context context, PrivacyDialogListener listener, String key) {
        super(context);
        this.listener = listener;
        this.key = key;

        setWindowAnimation(true);
        // Back and touches outside cancel this dialog; that reaches the listener through onCancel
        // without recording any choice.
        setCancelOnBack(true);
        setCancelOnTouchOutside(true);
        setPromptViewGravity(Gravity.CENTER);
    }

    @Override
    public void onShow() {
        super.onShow();
        listener.onShow();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        listener.onCancel();
    }

    @Override
    public void onOk() {
        super.onOk();

        // The base handler may already have closed the dialog, so it is dismissed only if it is
        // still showing.
        if (isShowing()) {
            dismiss();
        }

        //记录接受
        PrivacyManager.get().agree();
        listener.onOk();
    }

    @Override
    public void onNo() {
        super.onNo();

        if (isShowing()) {
            dismiss();
        }

        // Declining is recorded before the listener hears of it, so the listener sees the updated
        // state.
        PrivacyManager.get().decline();
        listener.onNo();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        listener.onDismiss();
    }

    public String getKey() {
        return key;
    }
}
