/*
 * Builds the user privacy prompt and links two ranges near its end to the user agreement and
 * privacy policy URLs, using the same end offsets as the permission notice.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import com.evlerio.reader.domain.store.StoreUrls;
import com.evlerio.res.R;

public class UserPrivacyTextProvider implements PrivacyTextProvider {
    private final Context context;

    public UserPrivacyTextProvider(Context context) {
        this.context = context;
    }

    @Override
    public SpannableString createText() {
        SpannableString spannable = new SpannableString(context.getString(R.string.welcome__web_access_view__user_privacy_prompt));

        //use clickable string for Uris
        ClickableSpan clickableSpan_protocol = new URLSpan(StoreUrls.get().getUserAgreementUrl());
        // In a 40-character prompt, the agreement link covers indices 27 to 30 and the privacy
        // link 34 to 37. A prompt shorter than 13 characters makes setSpan throw.
        spannable.setSpan(clickableSpan_protocol, spannable.length() - 13, spannable.length() - 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan_privacy = new URLSpan(StoreUrls.get().getPrivacyPolicyUrl());
        spannable.setSpan(clickableSpan_privacy, spannable.length() - 6, spannable.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
