/*
 * Fades its first child in, keeps it up for a given time, then fades it out and calls a supplied
 * callback. showForDuration starts the fade-in. When the fade-in ends, a Timer waits out the
 * duration and then posts hide back to the view. hide cancels that timer and either finishes at
 * once or fades out first, and the hiding flag stops a second fade-out from starting while one is
 * running.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.evlerio.core.ui.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class FadeTipView extends FrameLayout {
    private final Runnable onHidden;
    /**
     * Set while a fade-out is running so that repeated hide(false) calls start no new animation;
     * finishHide clears it only when onHidden is non-null.
     */
    private boolean hiding = false;

    public FadeTipView(Context context, Runnable onHidden) {
        super(context);
        this.onHidden = onHidden;
    }

    /**
     * A new Timer is created on each show; hide cancels the current one so a pending auto-hide
     * can't fire after a manual hide.
     */
    private Timer timer;
    private TimerTask timerTask;

    public void show(final long duration) {
        showForDuration(duration, null);
    }

    public void showForDuration(final long duration, final Runnable onShown) {
        animateAlpha(this, 0, 1, new Runnable() {
            @Override
            public void run() {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the hide is posted to the
                        // view's message queue rather than run there.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                hide(false);
                            }
                        });
                    }
                };
                timer = new Timer();
                getChildAt(0).clearAnimation();
                timer.schedule(timerTask, duration);
                if (onShown != null) {
                    onShown.run();
                }
            }
        });
    }

    public void hide(boolean immediate) {
        if (timer != null) {
            timer.cancel();
        }
        // An immediate hide skips the fade and ignores the hiding flag.
        if (immediate) {
            finishHide();
        } else {
            if (hiding) return;
            hiding = true;
            animateAlpha(getChildAt(0), 1, 0, new Runnable() {
                @Override
                public void run() {
                    finishHide();
                }
            });
        }
    }

    private void finishHide() {
        clearAnimation();
        getChildAt(0).clearAnimation();
        // INVISIBLE keeps the view attached and its layout space reserved; removing it is left to
        // onHidden.
        setVisibility(View.INVISIBLE);
        if (onHidden != null) {
            onHidden.run();
            hiding = false;
        }
    }

    private void animateAlpha(View view, int fromAlpha, int toAlpha, final Runnable onEnd) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        // fillAfter keeps the final alpha once the animation ends, so a faded-out child stays
        // transparent instead of snapping back to opaque.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(UiUtils.getAnimationDuration(2));
        getChildAt(0).startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    // Posting defers onEnd until after the animation callback has returned.
                    post(onEnd);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
