/*
 * FlipperView that registers its own scroll and flip listeners with the parent class and forwards
 * their events to listeners stored here. Scrolls are passed on with the vertical position forced
 * to 0, and each flip goes first to the tab listener and then to the flip listener. The public
 * listener setters fill these fields rather than replacing the internal listeners, and each child
 * after the first is wrapped in a TabPageWrapper.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.core.ui.OnScrollListener;

public class TabFlipperView extends FlipperView {
  OnScrollListener scrollListener = null;
  OnFlipListener flipListener = null;

  OnTabListener tabListener;

  public TabFlipperView(Context context) {
    this(context, null);
  }

  public TabFlipperView(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setOnScrollListener(
        new OnScrollListener() {
          public void onScroll(int scrollX, int scrollY) {
            if (scrollListener != null) {
              // The vertical scroll is always reported as 0.
              scrollListener.onScroll(scrollX, 0);
            }
          }
        });

    super.setOnFlipListener(
        new OnFlipListener() {
          public void onFlipped(int index) {
            if (tabListener != null) {
              tabListener.onTabSelected(index);
            }

            if (flipListener != null) {
              flipListener.onFlipped(index);
            }
          }
        });
  }

  public void setTabListener(OnTabListener listener) {
    tabListener = listener;
  }

  /**
   * Only the first child is added as it is; each later one is wrapped.
   */
  public void addView(View child, ViewGroup.LayoutParams params) {
    if (getChildCount() > 0) {
      super.addView(new TabPageWrapper(this, getContext(), child), params);
    } else {
      super.addView(child, params);
    }
  }

  /**
   * Overridden so callers fill the forwarded field instead of replacing the internal listener set
   * up in the constructor.
   */
  public void setOnFlipListener(OnFlipListener listener) {
    flipListener = listener;
  }

  public void setOnScrollListener(OnScrollListener listener) {
    scrollListener = listener;
  }
}
