/*
 * Shows the welcome-screen privacy guide with tappable links, an agree button and a second button
 * whose label and effect depend on forced. In forced mode that button finishes the host activity
 * and Back does nothing; otherwise both report onNo and dismiss. The callback has to be supplied
 * through showWithCallback, because the handlers call it without a null check.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evlerio.core.ui.BaseDialog;
import com.evlerio.res.R;

/**
 * 欢迎页的隐私政策引导页面
 */
public class WelcomePrivacyGuideDialog extends BaseDialog {
    /**
     * Set only by showWithCallback; a plain show() leaves it null.
     */
    private WelcomePrivacyGuideDialog.Callback callback;

    private boolean forced;

    public WelcomePrivacyGuideDialog(Context context, CharSequence privacyGuideText, boolean forced) {
        super(context);
        this.forced = forced;
        setContentView(R.layout.welcome__welcome_privacy_guide_view);
        setDimAmount(0f);//关掉引导层的背景暗化效果
        TextView prompt = (TextView) findViewById(R.id.welcome__welcome_privacy_guide_view__prompt);
        View ok = findViewById(R.id.welcome__welcome_privacy_guide_view__agree);
        TextView no = (TextView) findViewById(R.id.welcome__welcome_privacy_guide_view__read_only);
        prompt.setText(privacyGuideText);
        prompt.setMovementMethod(LinkMovementMethod.getInstance());
        prompt.setLinkTextColor(Color.parseColor("#FF8400"));
        // In forced mode, the second button takes the easy-web-access cancel text, since pressing
        // it closes the activity rather than only declining.
        no.setText(forced ? context.getResources().getString(R.string.welcome__easy_web_access_view__cancel) : context.getResources().getString(R.string.welcome__privacy_notify__cancel));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(forced) {
                    // Finishing the activity reports nothing to the callback, so neither onOk nor
                    // onNo fires in this case.
                    getActivity().finish();
                } else {
                    callback.onNo();
                    dismiss();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, while the dialog is still showing.
                callback.onOk();
                dismiss();
            }
        });
    }

    @Override
    protected boolean onBack() {
        if(!forced) {
            callback.onNo();
            dismiss();
        }
        // Returning true consumes Back in both modes, so in forced mode Back is simply swallowed.
        return true;
    }

    public void showWithCallback(Callback callback) {
        this.callback = callback;
        show();
    }

    public static interface Callback {
        public void onOk();

        public void onNo();
    }
}
