/*
 * Shows a smile count beside an icon and can play a short burst effect. fadeIn creates a 200 ms
 * alpha animation and invalidates. Each onDraw then advances it on the animation clock, stores its
 * alpha and invalidates again until it ends, painting the selected icon over the normal one,
 * larger and more transparent as alpha rises. Click listeners are wrapped in SmileClickWrapper
 * before reaching the base class.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.evlerio.UiRes;
import com.evlerio.reader.ui.general.DimenUtils;
import com.evlerio.reader.ui.general.DkNumView;

public class FeedSmileCountView extends DkNumView {
    private final Drawable selectedIcon;
    private View.OnClickListener clickListener;
    /**
     * Animation progress from 0 to 1, written and then read for sizing in onDraw.
     */
    private float alpha;
    private int smileCount = 0;
    AlphaAnimation fadeAnimation = null;
    private Transformation transformation = new Transformation();
    boolean clickAnimationEnabled = true;

    public FeedSmileCountView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        selectedIcon = getResources().getDrawable(UiRes.drawable.personal__feed_smile_count_view__icon_selected);
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(UiRes.drawable.personal__feed_smile_count_view__icon), null, null, null);
        setCompoundDrawablePadding(DimenUtils.dipToPixel(getContext(), 5.0f));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(UiRes.dimen.general_font__shared__d));
        setTextColor(getResources().getColor(UiRes.color.general__shared__666666));
        setGravity(Gravity.CENTER);
        setSmileCount(0);
    }

    /**
     * Counts under 100 print as the number, e.g. 7 as "7"; 100 or more prints "99+".
     */
    public void setSmileCount(int count) {
        this.smileCount = count;
        if (this.smileCount < 100) {
            setText("" + this.smileCount);
        } else {
            setText("99+");
        }
    }

    public void setOnClickAnimationEnable(boolean enabled) {
        this.clickAnimationEnabled = enabled;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The base class receives the wrapper, kept in clickListener, and not the caller's
        // listener itself.
        this.clickListener = new SmileClickWrapper(this, onClickListener);
        super.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.fadeAnimation != null && !this.fadeAnimation.hasEnded()) {
            long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            // The start time is set on the first frame drawn after fadeIn, so the effect begins
            // when first drawn, not when it is created.
            if (!this.fadeAnimation.hasStarted()) {
                this.fadeAnimation.setStartTime(currentAnimationTimeMillis);
            }
            this.fadeAnimation.getTransformation(currentAnimationTimeMillis, this.transformation);
            this.alpha = this.transformation.getAlpha();
            invalidate();
        }
        // This also runs after the animation ends: fill-after holds alpha at 1, so the icon is
        // drawn at full growth with alpha 0.
        if (this.fadeAnimation != null) {
            int intrinsicWidth = this.selectedIcon.getIntrinsicWidth();
            int intrinsicHeight = this.selectedIcon.getIntrinsicHeight();
            int paddingLeft = getPaddingLeft();
            // inset is half the spare height. With height 40, no padding and a 20-pixel-high icon,
            // inset is 10; at alpha 0.5 growth is 5, so the icon spreads 5 px on every side and
            // its alpha becomes 255 - 128 = 127.
            int inset = (getHeight() - ((getPaddingTop() + getPaddingBottom()) + intrinsicHeight)) / 2;
            int growth = Math.round(((float) inset) * this.alpha);
            Rect rect = new Rect(paddingLeft - growth, inset - growth, (growth + paddingLeft) + intrinsicWidth, (inset + growth) + intrinsicHeight);
            this.selectedIcon.setAlpha(255 - Math.round(255.0f * this.alpha));
            this.selectedIcon.setBounds(rect);
            this.selectedIcon.draw(canvas);
            // Puts full opacity back so the alpha changed for this frame does not stay on the
            // drawable.
            this.selectedIcon.setAlpha(255);
        }
    }

    final void fadeIn(Runnable runnable) {
        this.fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeAnimation.setDuration(200);
        this.fadeAnimation.setFillAfter(true);
        this.fadeAnimation.setFillEnabled(true);
        this.fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.fadeAnimation.setAnimationListener(new FadeInListener(this, runnable));
        invalidate();
    }
}
