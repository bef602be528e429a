/*
 * Checks that a wrapping layout puts a child that does not fit beside the first one on a new line.
 * At 100 px wide, two 80 px children cannot share a line, so the second goes below the first,
 * pushed down by the first child's bottom margin.
 */
package com.evlerio.reader.ui.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrapRelativeLayoutTest {
    @Test
    public void childrenThatDoNotFitAreStackedBelowTheFirstChildsBottomMargin() {
        WrapRelativeLayout layout = new WrapRelativeLayout(RuntimeEnvironment.getApplication(), null);
        View first = new View(layout.getContext());
        View second = new View(layout.getContext());
        first.setMinimumHeight(30);
        second.setMinimumHeight(20);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(80, 30);
        lp1.bottomMargin = 7;
        layout.addView(first, lp1);
        layout.addView(second, new FrameLayout.LayoutParams(80, 20));

        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        // The 30 px first child, its 7 px bottom margin and the 20 px second child add up to 57.
        assertEquals(57, layout.getMeasuredHeight());
        // The second child starts at 30 + 7 = 37.
        assertEquals(37, second.getTop());
        assertEquals(57, second.getBottom());
    }
}
