/*
 * Sets up a confirm dialog as a privacy box showing the given notice under a fixed title, with an
 * OK label and a grey cancel label. It fixes the text sizes, colours and margins and limits the
 * prompt to 13 lines. Back and touches outside don't cancel it, so the user has to press one of
 * the two buttons.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import com.evlerio.core.ui.UiUtils;
import com.evlerio.reader.ui.general.ConfirmDialog;
import com.evlerio.res.R;

public class EasyWebAccessDialog extends ConfirmDialog{

    public EasyWebAccessDialog(Context context, CharSequence privacyNoticeText) {
        super(context);
        setIsPrivacyBox(true);
        setTitle(R.string.welcome__easy_web_access_view__title);
        setNoLabel(getNoLabelTextRes(), Color.parseColor("#666666"));
        setOkLabel(R.string.welcome__privacy_notify__ok);
        // Widths and margins are given in dp and converted to pixels through dip2px, so they scale
        // with screen density.
        setContentViewMaxWidth(UiUtils.dip2px(getContext(), 293.0f));
        setPromptViewMaxLines(13);
        setTitleTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setPromptTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setPromptViewMargin(0, UiUtils.dip2px(getContext(), 11.0f), 0, 0);
        setPromptTextColor(Color.parseColor("#1A1A1A"));
        setTitleTextColor(Color.parseColor("#1A1A1A"));
        setContentViewPadding(0, 0, 0, 0);
        setDividerViewMargin(0,0,0,0);
        setPrompt(privacyNoticeText);

        setWindowAnimation(true);
        setCancelOnBack(false);
        setCancelOnTouchOutside(false);
        setPromptViewGravity(Gravity.CENTER);
    }

    /**
     * Subclasses may override this to give the cancel button a different string. It is called from
     * the base constructor path, before any subclass fields are set.
     */
    protected int getNoLabelTextRes() {
        return R.string.welcome__permission_notify__cancel;
    }

}
