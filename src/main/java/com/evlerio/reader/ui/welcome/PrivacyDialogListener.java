/*
 * Callbacks a PrivacyDialog sends for its OK, No, show, cancel and dismiss events.
 */
package com.evlerio.reader.ui.welcome;

public interface PrivacyDialogListener {
    public void onOk();

    public void onNo();

    public void onShow();

    public void onCancel();

    public void onDismiss();
}
