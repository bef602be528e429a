/*
 * Fills the grid with four ad tiles and sets its sizing rules. Four columns are tried first at the
 * regular ad width and then at the small ad width, with the spare room spread as spacing. Failing
 * that, two stretched columns are used, and the same layout serves as the fallback.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.resources.Dimens;

public class AdsGroupView extends AdGroupView {
    private final AdView[] adViews = new AdView[4];

    public AdsGroupView(Context context) {
        this(context, null);
    }

    public AdsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        for (int i = 0; i < adViews.length; i += 1) {
            adViews[i] = new AdView(getContext());
            addView(adViews[i]);
        }

        setMinColumnSpacing(DisplayUtils.dip2px(getContext(), 5f));
        setAcceptableMinColumnWidth(
                getResources().getDimensionPixelSize(Dimens.store__shared__ad_s_width));
        setDesiredColumnWidth(
                getResources().getDimensionPixelSize(Dimens.store__shared__ad_width));
        setDesiredColumnCount(new int[]{4, 2});
        setStretchMode(new int[]{1, 2});
    }
}
