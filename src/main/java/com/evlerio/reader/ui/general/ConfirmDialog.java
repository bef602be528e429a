/*
 * Wraps a fixed confirm layout in a BaseDialog. The constructor inflates the layout and registers
 * the two button listeners. The public setters then adjust the title, prompt, buttons, divider,
 * padding and window behaviour, and cancel() reports a Back press or an outside touch through
 * onCancel. The setters must run after the constructor, because they look their views up by id on
 * each call. The three hooks all default to dismiss(), so a subclass overrides them to act on the
 * answer.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.core.ui.BaseDialog;
import com.evlerio.res.R;

/**
 * A dialog with a title, a prompt and OK and No buttons. Either button dismisses the dialog and then
 * calls its hook. A subclass may set a layout of its own; the view setters then find nothing to change.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context) {
        super(context);
        // The layout has to be set before the findViewById calls below; without it they return
        // null and registering the listeners throws.
        setContentView(R.layout.general__confirm_dialog);
        findViewById(R.id.general__confirm_dialog__ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the hook runs with the dialog already closed; the default
                // hooks then call dismiss() a second time on a dialog that is already gone.
                dismiss();
                onOk();
            }
        });
        findViewById(R.id.general__confirm_dialog__no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onNo();
            }
        });
    }

    /**
     * The view is looked up on every call rather than cached, so the result follows whatever
     * layout is current.
     */
    private TextView titleView() {
        return (TextView) findViewById(R.id.general__confirm_dialog__title);
    }

    private TextView promptView() {
        return (TextView) findViewById(R.id.general__confirm_dialog__prompt);
    }

    /**
     * Margins are applied only when the view exists and its layout params support margins;
     * otherwise nothing happens. requestLayout is needed because changing the params object in
     * place does not by itself start a new layout pass.
     */
    private static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * A privacy box's prompt carries links, which then respond to taps.
     */
    public void setIsPrivacyBox(boolean privacyBox) {
        TextView prompt = promptView();
        if (prompt != null) {
            // Passing null turns link handling off again, so one dialog can switch between a
            // privacy prompt and a plain one.
            prompt.setMovementMethod(privacyBox ? LinkMovementMethod.getInstance() : null);
        }
    }

    /**
     * Fills the layout's title view and does not call super, so the window's own title is left
     * unset.
     */
    @Override
    public void setTitle(int resId) {
        TextView title = titleView();
        if (title != null) {
            title.setText(resId);
        }
    }

    public void setNoLabel(int resId) {
        TextView no = (TextView) findViewById(R.id.general__confirm_dialog__no);
        if (no != null) {
            no.setText(resId);
        }
    }

    /**
     * Sets the text through the one-argument overload, then colours the same button; the lookup
     * repeats because that overload does not return the view.
     */
    public void setNoLabel(int resId, int color) {
        setNoLabel(resId);
        TextView no = (TextView) findViewById(R.id.general__confirm_dialog__no);
        if (no != null) {
            no.setTextColor(color);
        }
    }

    public void setOkLabel(int resId) {
        TextView ok = (TextView) findViewById(R.id.general__confirm_dialog__ok);
        if (ok != null) {
            ok.setText(resId);
        }
    }

    public void setPrompt(CharSequence prompt) {
        TextView view = promptView();
        if (view != null) {
            view.setText(prompt);
        }
    }

    /**
     * One maximum width goes to both the title and the prompt, so the two wrap at the same edge;
     * only the title's presence is checked before both are set.
     */
    public void setContentViewMaxWidth(int maxWidth) {
        if (titleView() != null) {
            titleView().setMaxWidth(maxWidth);
            promptView().setMaxWidth(maxWidth);
        }
    }

    public void setPromptViewMaxLines(int maxLines) {
        if (promptView() != null) {
            promptView().setMaxLines(maxLines);
        }
    }

    public void setTitleTextSize(int unit, float size) {
        if (titleView() != null) {
            titleView().setTextSize(unit, size);
        }
    }

    public void setPromptTextSize(int unit, float size) {
        if (promptView() != null) {
            promptView().setTextSize(unit, size);
        }
    }

    public void setPromptViewMargin(int left, int top, int right, int bottom) {
        setMargins(promptView(), left, top, right, bottom);
    }

    public void setPromptTextColor(int color) {
        if (promptView() != null) {
            promptView().setTextColor(color);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView() != null) {
            titleView().setTextColor(color);
        }
    }

    /**
     * Pads the view that carries the dialog's own id, moving its content inward, if the layout has
     * such a view.
     */
    public void setContentViewPadding(int left, int top, int right, int bottom) {
        View content = findViewById(R.id.general__confirm_dialog);
        if (content != null) {
            content.setPadding(left, top, right, bottom);
        }
    }

    public void setDividerViewMargin(int left, int top, int right, int bottom) {
        setMargins(findViewById(R.id.general__confirm_dialog__divider), left, top, right, bottom);
    }

    public void setPromptViewGravity(int gravity) {
        if (promptView() != null) {
            promptView().setGravity(gravity);
        }
    }

    /**
     * A window animation of 0 means none; true selects the platform's standard dialog animation.
     */
    public void setWindowAnimation(boolean animate) {
        getWindow().setWindowAnimations(animate ? android.R.style.Animation_Dialog : 0);
    }

    public void setCancelOnBack(boolean cancel) {
        setCancelable(cancel);
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * Back or a touch outside, when allowed, cancels the dialog.
     */
    @Override
    public void cancel() {
        // Read before super.cancel(), so that onCancel runs only for a dialog that was showing
        // when cancel began, not for a repeated cancel of a closed one.
        boolean wasShowing = isShowing();
        super.cancel();
        if (wasShowing) {
            onCancel();
        }
    }

    /**
     * The default only closes the dialog; an override decides what the answer does.
     */
    protected void onOk() {
        dismiss();
    }

    protected void onNo() {
        dismiss();
    }

    protected void onCancel() {
        dismiss();
    }
}
