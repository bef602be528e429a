package com.evlerio.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog base: knows the activity it was built with, and offers back, show and dismiss hooks.
 */
public class BaseDialog extends Dialog {
    private final Context ownerContext;

    public BaseDialog(Context context) {
        super(context);
        ownerContext = context;
        // requestWindowFeature must come before any content is set, so it runs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The activity the dialog was built with, or null when it was built with another context.
     */
    public Activity getActivity() {
        Context context = ownerContext;
        // Unwraps context wrappers until an Activity turns up. A base that is not a wrapper ends
        // the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }

    /**
     * The root of the content set last, or null.
     */
    public View getContentView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    /**
     * Back was pressed; true when handled here, else the dialog's usual back handling runs.
     */
    protected boolean onBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBack()) {
            super.onBackPressed();
        }
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    @Override
    public void show() {
        super.show();
        onShow();
    }

    @Override
    public void dismiss() {
        // This is read before super.dismiss() hides the window. onDismiss runs only for a dialog
        // that was showing, so repeated dismiss calls fire it once.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing) {
            onDismiss();
        }
    }
}
