/*
 * Slides three page views sideways as one strip, with page 0 one page width to the right of page 1
 * and page 2 one page width to the left. translate gives each page the same horizontal offset
 * animation and wraps the caller's listener in a StartAnimationListener on page 0 and an
 * EndAnimationListener on page 2, leaving page 1 without one. A PageTranslationHandler is
 * registered with the host as an animation helper, and reset snaps every page back to its slot.
 */
package com.evlerio.reader.ui.general;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.evlerio.core.ui.PageAnimationHelper;

public class RtlPageTranslationEffect extends PageEffect
{
    /**
     * Built around this effect; the constructor disables it and registers it with the host, so the
     * host holds it in that disabled state.
     */
    private final PageAnimationHelper pageAnimationHelper = new PageTranslationHandler(this);

    public RtlPageTranslationEffect(ReaderPageHost host)
    {
        super(host);
        pageAnimationHelper.setEnabled(false);
        this.host.addAnimationHelper(pageAnimationHelper);
    }

    @Override
    public void reset()
    {
        // Zero offsets with zero duration put each page at its own origin at once, and fill-after
        // holds it there.
        translate(0, 0, 0, null);
        host.setPageAnimating(false);
    }

    final void translate(int fromX, int toX, long duration, Animation.AnimationListener listener)
    {
        // The three pages share the same offsets and duration, so they move in step as one strip.
        animatePage(0, fromX, toX, duration, new StartAnimationListener(this, listener));
        animatePage(1, fromX, toX, duration, null);
        animatePage(2, fromX, toX, duration, new EndAnimationListener(this, listener));
    }

    private void animatePage(int pageIndex, int fromX, int toX, long duration, Animation.AnimationListener listener)
    {
        Point pointOffsetToScreen = getPageOrigin(pageIndex);
        // Both ends are shifted by the page origin, so an offset of 0 leaves a page in its slot;
        // with a width of 1080, page 0 moving from 0 to -1080 travels from x 1080 to x 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(pointOffsetToScreen.x + fromX, pointOffsetToScreen.x + toX, 0, 0);
        translateAnimation.setDuration(duration);
        // Fill-after keeps the view at the final offset once the animation ends; without it the
        // page would jump back to its layout position.
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setAnimationListener(listener);
        host.getPageView(pageIndex).startAnimation(translateAnimation);
    }
		
    // page 0 lies one page width to the right of page 1, page 2 one page width to the left.
    final Point getPageOrigin(int pageIndex)
    {
        Point point = new Point(0, 0);
		
        if (pageIndex == 0)
            point.x += host.getPageWidth();
        else if (pageIndex == 2)
            point.x -= host.getPageWidth();
		
        return point;
    }
}
