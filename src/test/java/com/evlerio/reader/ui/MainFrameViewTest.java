/*
 * Checks that MainFrameView, once child inset is enabled for a child, offsets that child so its
 * screen rectangle stays put when the padding of the frame's parent moves the frame.
 */
package com.evlerio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFrameViewTest {
    /**
     * Builds the rectangle from getLocationOnScreen plus the view's current width and height.
     */
    private static Rect onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Test
    public void anInsetChildKeepsItsScreenRectangleWhenTheFrameMoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setPadding(10, 20, 0, 0);
        MainFrameView frame = new MainFrameView(activity);
        TextView child = new TextView(activity);
        frame.addView(child);
        root.addView(frame);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        Rect before = onScreen(child);

        // Padding goes from (10, 20) to (30, 50), so the frame shifts right 20 and down 30; the
        // child's left and top become -20 and -30, cancelling the shift.
        frame.setChildInsetEnabled(child, true);
        root.setPadding(30, 50, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before, onScreen(child));
        assertEquals(-20, child.getLeft());
        assertEquals(-30, child.getTop());
    }
}
