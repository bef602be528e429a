/*
 * Builds a confirm dialog from its own layout with rounded corners. It shows the given privacy
 * notice with tappable links and one confirm button wired to the dialog's OK handling. Back and
 * touches outside don't cancel it.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evlerio.core.ui.UiUtils;
import com.evlerio.reader.ui.general.ConfirmDialog;
import com.evlerio.reader.ui.general.RoundedDrawable;
import com.evlerio.res.R;

public class NewPrivacyPolicyDialog extends ConfirmDialog {


    public NewPrivacyPolicyDialog(Context context, CharSequence privacyNoticeText) {
        super(context);
        setContentView(R.layout.welcome__new_privacy_policy_view);
        // An 8 dp corner radius, converted to pixels through dip2px so it scales with density.
        int radius = UiUtils.dip2px(getContext(), 8.0f);
        int rectColor = getContext().getResources().getColor(R.color.general__shared__dialog);
        getContentView().setBackgroundDrawable(new RoundedDrawable(new ColorDrawable(rectColor), radius));

        // The layout must contain both ids; otherwise findViewById returns null and the calls
        // below fail.
        View confirm = findViewById(R.id.welcome__new_privacy_policy_view__confirm);

        final TextView prompt = (TextView) findViewById(R.id.welcome__new_privacy_policy_view__prompt);
        prompt.setText(privacyNoticeText);
        // LinkMovementMethod is what makes the URLSpans in the notice respond to taps; without it
        // the links are styled but inert.
        prompt.setMovementMethod(LinkMovementMethod.getInstance());
        prompt.setLinkTextColor(getContext().getResources().getColor(R.color.general__shared__c1));

        setWindowAnimation(true);
        setCancelOnBack(false);
        setCancelOnTouchOutside(false);
        setPromptViewGravity(Gravity.CENTER);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOk();
            }
        });
    }
}
