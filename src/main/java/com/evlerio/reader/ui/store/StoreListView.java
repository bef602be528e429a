/*
 * Sets up a DkWebListView for store pages with the store background color and a bottom list
 * padding taken from the reader theme. The theme comes from the ReaderFeature2 feature looked up
 * through AppFeatureManager; when that feature is not found, the bottom padding is 0.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.core.app.AppFeatureManager;
import com.evlerio.reader.ui.ReaderFeature2;
import com.evlerio.reader.ui.general.DkWebListView;
import com.evlerio.resources.Colors;

public class StoreListView extends DkWebListView {
    public StoreListView(Context context) {
        this(context, null);
    }

    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(Colors.store__shared__bg);

        final ReaderFeature2 feature = (ReaderFeature2) AppFeatureManager.from(getContext())
                .queryFeature(ReaderFeature2.class);
        setListPadding(0, 0, 0, feature == null ? 0 : feature.getTheme().getPagePaddingBottom());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }
}
