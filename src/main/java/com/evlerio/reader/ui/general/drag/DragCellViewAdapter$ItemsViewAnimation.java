package com.evlerio.reader.ui.general.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

/**
 * Marker type: getView recognises row-shift animations by this class and leaves them running.
 */
class DragCellViewAdapter$ItemsViewAnimation extends TranslateAnimation {
    public DragCellViewAdapter$ItemsViewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragCellViewAdapter$ItemsViewAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }
}
