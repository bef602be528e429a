/*
 * Sets up a DkWebListView for feeds with 15 dp side padding and a bottom padding from the reader
 * theme when the ReaderFeature2 feature is found. Rows are 1 pixel apart with a colored divider,
 * and fast-to-top is enabled. It also keeps a tab index that callers set and read back.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.GeneralRes;
import com.evlerio.core.app.AppFeatureManager;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.ui.ReaderFeature2;
import com.evlerio.reader.ui.general.ColorRowDivider;
import com.evlerio.reader.ui.general.DkWebListView;

public class FeedsView extends DkWebListView {
    private int feedsTabIndex = 0;

    public FeedsView(Context context) {
        this(context, null);
    }

    public FeedsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ReaderFeature2 readerFeature = (ReaderFeature2) AppFeatureManager.from(getContext()).queryFeature(ReaderFeature2.class);
        int sidePadding = DisplayUtils.dipToPixel(getContext(), 15.0f);
        // When the feature query returns null, the bottom padding falls back to 0.
        setGridPadding(sidePadding, 0, sidePadding, readerFeature == null ? 0 : readerFeature.getTheme().getPagePaddingBottom());
        setRowSpacing(1);
        setRowDivider(new ColorRowDivider(getResources().getColor(GeneralRes.color.general__shared__cfcfcf)));
        setClipGridToBrim(false);
        setFastToTopEnable(true);
    }

    /**
     * Returns this view itself, since the list and the feeds view are one object.
     */
    public DkWebListView getFeedsListView() {
        return this;
    }

    public void setFeedsTabIndex(int index) {
        this.feedsTabIndex = index;
    }

    public int getSelectedFeedsTabIndex() {
        return this.feedsTabIndex;
    }
}
