/*
 * Shows a feed's reply count as text beside a reply icon; the constructor styles it and
 * setReplyCount decides what is displayed.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.evlerio.UiRes;
import com.evlerio.reader.ui.general.DimenUtils;
import com.evlerio.reader.ui.general.DkNumView;

public class FeedReplyCountView extends DkNumView {
    /**
     * The last count passed in; the shown text differs from it once it reaches 100.
     */
    private int replyCount = 0;

    public FeedReplyCountView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(UiRes.drawable.personal__feed_reply_count_view__icon_normal), null, null, null);
        setCompoundDrawablePadding(DimenUtils.dipToPixel(getContext(), 5.0f));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(UiRes.dimen.general_font__shared__d));
        setTextColor(getResources().getColor(UiRes.color.general__shared__666666));
        // Centers the count next to the icon.
        setGravity(Gravity.CENTER);
        setReplyCount(0);
    }

    public void setReplyCount(int count) {
        this.replyCount = count;
        // Counts under 100 print as written, so 42 gives "42", and 100 or more, e.g. 250, gives
        // "99+". A negative count also takes the first branch and prints with its sign.
        if (this.replyCount < 100) {
            setText("" + this.replyCount);
        } else {
            setText("99+");
        }
    }
}
