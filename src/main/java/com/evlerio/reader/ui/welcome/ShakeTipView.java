/*
 * Fade tip whose content also shakes. After show's fade-in finishes, it plays a short vertical
 * translate and reposts itself every second while the view is visible. hide removes the pending
 * reshake before the base fade-out runs.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.evlerio.core.ui.UiUtils;

public class ShakeTipView extends FadeTipView {
    private final int cycles = 1;
    /**
     * The gap between shakes: each shake reposts reshakeTask with this delay.
     */
    private final int delayMillis = 1000;

    public ShakeTipView(Context context, Runnable onHidden) {
        super(context, onHidden);
    }

    @Override
    public void show(long duration) {
        super.showForDuration(duration, new Runnable() {
            @Override
            public void run() {
                startShake();
            }
        });
    }

    @Override
    public void hide(boolean immediate) {
        removeCallbacks(reshakeTask);
        super.hide(immediate);
    }

    private void startShake() {
        // A small vertical translate driven by a one-cycle CycleInterpolator, so the child swings
        // once within one animation duration.
        shake(getChildAt(0), 0, 0, -1, 1);
    }

    private void shake(View view, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta) {
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        // fillAfter is false, so the child returns to its resting place between shakes.
        translateAnimation.setFillAfter(false);
        translateAnimation.setDuration(UiUtils.getAnimationDuration(0));
        translateAnimation.setInterpolator(new CycleInterpolator(cycles));
        view.startAnimation(translateAnimation);
        postDelayed(reshakeTask, delayMillis);
    }

    // Repeats the shake while the tip is still visible.
    private final Runnable reshakeTask = new Runnable() {
        @Override
        public void run() {
            // Once finishHide makes the view INVISIBLE, the chain stops here even if a callback
            // was still queued.
            if (getVisibility() == VISIBLE) {
                startShake();
            }
        }
    };
}
