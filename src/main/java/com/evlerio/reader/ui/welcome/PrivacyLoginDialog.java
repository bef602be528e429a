/*
 * Privacy dialog with a login layout. It shows the given notice with tappable links and binds the
 * agree and read-only buttons to the inherited OK and No handling, which records the choice and
 * notifies the listener.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evlerio.res.R;

public class PrivacyLoginDialog extends PrivacyDialog {

    public PrivacyLoginDialog(Context context, CharSequence privacyNoticeText, final String dialogTag, PrivacyDialogListener listener) {
        // The tag becomes the dialog's key, which getKey returns.
        super(context, listener, dialogTag);
        setContentView(R.layout.account__privacy_login_view);
        final TextView prompt = (TextView) findViewById(R.id.account__privacy_login_view__prompt);
        View ok = findViewById(R.id.account__privacy_login_view__agree);
        View no = findViewById(R.id.account__privacy_login_view__read_only);
        prompt.setText(privacyNoticeText);
        // Needed so that the link spans in the notice open when tapped.
        prompt.setMovementMethod(LinkMovementMethod.getInstance());
        prompt.setLinkTextColor(getContext().getResources().getColor(R.color.general__shared__c1));
        // Agree goes through onOk, so PrivacyManager records the agreement before the listener is
        // told.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOk();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNo();
            }
        });
    }
}
