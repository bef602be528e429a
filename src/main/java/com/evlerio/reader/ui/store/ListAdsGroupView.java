/*
 * Configures an AdGroupView grid for list-style ads: the constructor takes the desired column
 * width from one of two dimension resources, depending on whether ReaderEnv reports an HD
 * environment. It then sets fixed column counts and stretch modes, a 20dp row spacing and a 30dp
 * minimum column spacing.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.core.ui.UiUtils;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.resources.R;

public class ListAdsGroupView extends AdGroupView {
    public ListAdsGroupView(Context context) {
        this(context, null);
    }

    public ListAdsGroupView(Context context, AttributeSet attr) {
        super(context, attr);

        setDesiredColumnWidth(ReaderEnv.get().forHd()
                ? getContext().getResources().getDimensionPixelSize(R.dimen.store__shared__list_ad_s_width)
                : getContext().getResources().getDimensionPixelSize(R.dimen.store__shared__list_ad_width));

        setDesiredColumnCount(new int[]{2, 1});
        setStretchMode(new int[]{2, 2});
        setRowSpacing(UiUtils.dip2px(getContext(), 20.0f));
        setMinColumnSpacing(UiUtils.dip2px(getContext(), 30.0f));
    }
}
