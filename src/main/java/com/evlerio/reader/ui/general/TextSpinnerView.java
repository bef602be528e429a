/*
 * Specializes SpinnerView so that its content is one inflated TextView showing the chosen text.
 * Its drop list is a SpinnerPopup with the second background and arrow style and a right margin.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.res.drawable;
import com.evlerio.res.layout;

public class TextSpinnerView extends SpinnerView {
    private TextView titleView;

    public TextSpinnerView(Context context) {
        this(context, null);
    }

    public TextSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View inflateContentView(Context context) {
        // Inflated once and reused on later calls; attachToRoot false leaves adding the view to
        // the caller.
        if (titleView == null) {
            titleView = (TextView) LayoutInflater.from(context)
                    .inflate(layout.general__shared__spinner_text_view, this, false);
        }
        return titleView;
    }

    @Override
    protected void setTextAndShow(String content, int textGravity, Runnable onHidden) {
        // Needs titleView from inflateContentView to exist already; the text is set before the
        // superclass shows it.
        titleView.setText(content);
        super.setTextAndShow(content, textGravity, onHidden);
    }

    @Override
    protected DropDownListView createDropList() {
        DropDownListView dropList = new SpinnerPopup(this, getContext());
        dropList.setContentPadding(0, 2, 0, 0);
        dropList.setContentViewBackground(drawable.general__drop_list_view__bg2);
        dropList.setUpArrow(drawable.general__drop_list_view__arrow2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Leaves a 10 dp gap between the drop list and the right edge.
        lp.setMargins(0, 0, DisplayUtils.dpToPx(getContext(), 10.0f), 0);
        dropList.setLayoutParams(lp);

        return dropList;
    }
}
