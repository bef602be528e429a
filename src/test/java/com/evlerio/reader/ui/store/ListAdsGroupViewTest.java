/*
 * Checks how the store's ad group places its children. Each test builds a group, measures it at an
 * exact width with unbounded height, lays it out at the measured size, and reads back child bounds
 * and the group's measured height. The mdpi qualifier makes one dp one pixel, so the 20 dp row gap
 * shows up as 20 px.
 */
package com.evlerio.reader.ui.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.evlerio.reader.TestReaderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J13: the store's list ads in two stretched columns, one when two do not fit; rows 20 dp apart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi", application = TestReaderApp.class)
public class ListAdsGroupViewTest {

    /**
     * Builds a list-style group on the test application and returns it laid out with the given
     * width and child count.
     */
    private static AdGroupView laidOut(int width, int children) {
        return laidOut(new ListAdsGroupView(RuntimeEnvironment.getApplication()), width, children);
    }

    /**
     * layout() assigns the child positions the tests read, and it uses the measured size, so
     * measure() has to run first. Children are added before measuring so the height counts their
     * rows.
     */
    private static AdGroupView laidOut(AdGroupView group, int width, int children) {
        for (int i = 0; i < children; i++) {
            // Each child asks for the parent's width and a fixed 50 px height, so the group sets
            // the width and the row pitch is 50 plus the gap.
            group.addView(new View(group.getContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50));
        }
        group.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
        return group;
    }

    @Test
    public void twoStretchedColumns() {
        AdGroupView group = laidOut(1080, 4);
        // (1080 - 30 spacing) / 2 = 525 wide; the second column starts after 525 + 30
        assertEquals(525, group.getChildAt(0).getWidth());
        assertEquals(0, group.getChildAt(0).getLeft());
        // The first row is 20 px down, so the row gap also sits above the first row.
        assertEquals(20, group.getChildAt(0).getTop());
        assertEquals(555, group.getChildAt(1).getLeft());
        assertEquals(20, group.getChildAt(1).getTop());
        assertEquals(0, group.getChildAt(2).getLeft());
        // The third child wraps to the second row: 20 + 50 + 20 = 90.
        assertEquals(90, group.getChildAt(2).getTop());
        // The leading 20 plus two rows of 70 (50 tall plus a 20 gap) gives 160.
        assertEquals(20 + 2 * 70, group.getMeasuredHeight());
    }

    @Test
    public void oneColumnWhenTwoDoNotFit() {
        // At 300 px two columns do not fit, so each child takes the whole width and each row holds
        // one child.
        AdGroupView group = laidOut(300, 4);
        assertEquals(300, group.getChildAt(1).getWidth());
        assertEquals(0, group.getChildAt(1).getLeft());
        // With one child per row, child 1 is on the second row, at 20 + 70 = 90.
        assertEquals(90, group.getChildAt(1).getTop());
    }

    @Test
    public void aPartRowIsCountedAndAnEmptyGroupMeasures() {
        // the third child starts a second row, which the height counts
        assertEquals(20 + 2 * 70, laidOut(1080, 3).getMeasuredHeight());
        // With no children there are no rows, and only the 20 px top gap is left.
        assertEquals(20, laidOut(1080, 0).getMeasuredHeight());
    }

    @Test
    public void oneColumnWithLessThanTwoSpacingsToSpare() {
        // the default single column in the default mode: 10 px spare, under two 10 px spacings
        AdGroupView group = new AdGroupView(RuntimeEnvironment.getApplication()) { };
        // An anonymous subclass gives the base group with its defaults rather than the list
        // variant's two columns. The expected width is the desired 100, not the full 110.
        group.setDesiredColumnWidth(100);
        assertEquals(100, laidOut(group, 110, 1).getChildAt(0).getWidth());
    }
}
