/*
 * Builds a screen with a hat area across the top and a body row beneath it. The body row holds a
 * side column inside a FrameScrollView on the left and a DkWebListView filling the remaining
 * width. Both containers are full-size children of this FrameLayout, so on a layout change the
 * body is scrolled by the negative hat height to show its content below the hat. Callers supply
 * the hat and side content through the setters and read the hat's full and visible heights through
 * the getters.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.core.ui.FrameScrollView;
import com.evlerio.core.ui.Scrollable;
import com.evlerio.reader.ui.general.DkWebListView;

public class SideScrollView extends FrameLayout {
    final android.widget.FrameLayout hatContainer;
    final LinearLayout bodyContainer;
    private final FrameScrollView sideScrollView;
    private final DkWebListView webListView;

    public SideScrollView(Context context, AttributeSet attr) {
        super(context, attr);

        hatContainer = new FrameLayout(getContext());
        bodyContainer = new LinearLayout(getContext());
        bodyContainer.setOrientation(LinearLayout.HORIZONTAL);

        sideScrollView = new SideScrollHost(this, getContext());
        // The side scroller hides its thumb and always allows vertical overscroll, capped at a
        // height derived from the display.
        sideScrollView.setThumbEnabled(false);
        sideScrollView.setVerticalOverScrollMode(Scrollable.OverScrollMode.ALWAYS);
        sideScrollView.setMaxOverScrollHeight(DisplayUtils.getMaxOverScrollHeight(context));

        webListView = new SideWebListView(this, getContext());

        addView(hatContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bodyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bodyContainer.addView(sideScrollView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 gives the list all the width left over after the side column's
        // wrap-content width.
        bodyContainer.addView(webListView,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        setEnabled(false);
    }

    public void setHatBodyView(View bodyView) {
        hatContainer.removeAllViews();
        if (bodyView != null) {
            // Views without layout params default to full width and wrapped height.
            if (bodyView.getLayoutParams() == null) {
                bodyView.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            hatContainer.addView(bodyView);
        }
    }

    public void setSideBodyView(View bodyView) {
        sideScrollView.removeAllViews();
        if (bodyView != null) {
            if (bodyView.getLayoutParams() == null) {
                bodyView.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            sideScrollView.addView(bodyView);
        }
    }

    public DkWebListView getWebListView() {
        return webListView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds change; e.g. a 120px hat puts the body at scroll y -120 and
        // resets the hat's own scroll to 0.
        if (changed) {
            // the body starts below the hat
            bodyContainer.scrollTo(0, -hatContainer.getHeight());
            hatContainer.scrollTo(0, 0);
        }
    }

    final public int getHatVisibleHeight() {
        // Equals the full hat height until the hat is scrolled; e.g. a 120px hat scrolled by 40
        // shows 80px.
        return hatContainer.getHeight() - hatContainer.getScrollY();
    }

    final public int getHatHeight() {
        return hatContainer.getHeight();
    }
}
