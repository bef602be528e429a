/*
 * Produces the new privacy policy prompt with one link to the privacy policy URL, placed by
 * counting back from the end of the localized string.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import com.evlerio.reader.domain.store.StoreUrls;
import com.evlerio.res.R;

public class NewPrivacyPolicyTextProvider implements PrivacyTextProvider {
    private final Context context;

    public NewPrivacyPolicyTextProvider(Context context) {
        this.context = context;
    }

    @Override
    public SpannableString createText() {
        SpannableString spannable = new SpannableString(context.getString(R.string.welcome__new_privacy_policy_prompt));
        //use clickable string for Uris
        ClickableSpan clickableSpan_privacy = new URLSpan(StoreUrls.get().getPrivacyPolicyUrl());
        // The link covers 8 characters, from 31 to 24 before the end; in a 100-character string
        // that is indices 69 to 76. Every translation must keep the linked words at that offset,
        // and a string shorter than 31 characters makes setSpan throw.
        spannable.setSpan(clickableSpan_privacy, spannable.length() - 31, spannable.length() - 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
