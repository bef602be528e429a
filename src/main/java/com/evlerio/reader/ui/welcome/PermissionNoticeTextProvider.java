/*
 * Builds the permission notice text from one of two prompt strings, chosen by the cta flag. It
 * links two fixed ranges near the end of the text to the user agreement and privacy policy URLs.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import com.evlerio.reader.domain.store.StoreUrls;
import com.evlerio.res.R;

public class PermissionNoticeTextProvider implements PrivacyTextProvider {
    private final Context context;
    /**
     * Picks the alternative prompt string; set once in the constructor.
     */
    private boolean cta = false;

    public PermissionNoticeTextProvider(Context context, boolean cta) {
        this.context = context;
        this.cta = cta;
    }

    @Override
    public SpannableString createText() {
        String privacyContent;
        if(cta) {
            privacyContent = context.getString(R.string.welcome__cta_permission_notify_prompt);
        } else {
            privacyContent = context.getString(R.string.welcome__permission_notify_prompt);
        }
        SpannableString spannable = new SpannableString(privacyContent);

        //use clickable string for Uris
        ClickableSpan clickableSpan_protocol = new URLSpan(StoreUrls.get().getUserAgreementUrl());
        // Both spans count from the end of the text. In a 50-character string, the agreement link
        // covers indices 37 to 40 and the privacy link 44 to 47. Both prompt variants must
        // therefore end with the same layout, and a text shorter than 13 characters makes setSpan
        // throw.
        spannable.setSpan(clickableSpan_protocol, spannable.length() - 13, spannable.length() - 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan_privacy = new URLSpan(StoreUrls.get().getPrivacyPolicyUrl());
        spannable.setSpan(clickableSpan_privacy, spannable.length() - 6, spannable.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
