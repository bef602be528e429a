/*
 * Draws a rounded, coloured list card with an image view on its right and inflated content laid
 * over it. The constructor adds the image view first and then inflates the content layout into the
 * same frame, so the content draws above the picture. onMeasure sizes both from the fixed picture
 * dimensions and the offered width. onDraw fills the rounded background with the colour from
 * setColor, adding the default background drawable only while no ad info is held.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evlerio.reader.common.webservices.evlerio.DkStoreAdsBookInfo;
import com.evlerio.reader.ui.general.DimenUtils;
import com.evlerio.reader.ui.general.PicStretch;
import com.evlerio.resources.Dimens;
import com.evlerio.resources.Drawables;
import com.evlerio.resources.Ids;
import com.evlerio.resources.Layouts;

public class ListAdView extends FrameLayout {
    private DkStoreAdsBookInfo dkStoreAdsInfo;
    private int color;
    private int umengIndex;
    /**
     * Fixed sizes read once from resources; picHeight becomes the measured height whenever
     * onMeasure takes its own path.
     */
    private final int picHeight;
    private final int picWidth;
    /**
     * While the ad view is visible, rootView's width limit is reduced by this amount, except when
     * the offered width is at or below it.
     */
    private final int dirtyPicWidth;
    private final float radius;
    private final Drawable defaultBackground;
    /**
     * Reused by every draw, which resets its colour from color first.
     */
    final Paint paint;
    private final AdView adView;
    private final View rootView;

    public ListAdView(Context context) {
        this(context, null);
    }

    public ListAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.dkStoreAdsInfo = null;
        this.color = Color.rgb(211, 211, 211);
        this.umengIndex = 0;
        this.picHeight = getResources().getDimensionPixelSize(Dimens.store__shared__list_ad_height);
        this.picWidth = getResources().getDimensionPixelSize(Dimens.store__shared__list_ad_width);
        this.dirtyPicWidth = getResources().getDimensionPixelSize(Dimens.store__shared__list_ad_dirty_width);
        this.radius = getResources().getDimension(Dimens.store__shared__list_ad_radius);
        this.defaultBackground = getResources().getDrawable(Drawables.store__ads_view__bg);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // The image view receives this frame; its picture starts hidden and its background
        // transparent, so the card background shows through.
        this.adView = new ListAdImageView(this, getContext());
        this.adView.setPicVisible(false);
        this.adView.setBackgroundColor(Color.TRANSPARENT);
        // Wrap width, full height and right gravity keep the image against the right edge. It is
        // added before the inflated layout, so the layout's views draw on top of it.
        addView(this.adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        LayoutInflater.from(getContext()).inflate(Layouts.store__list_ad_view, this);
        this.rootView = findViewById(Ids.store__list_ad_view__root);
        setAdVisible(true);
        // A FrameLayout skips onDraw by default; this turns it on so the rounded background is
        // drawn.
        setWillNotDraw(false);
        setClipChildren(false);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setAdVisible(boolean visible) {
        // The ad view keeps its space while hidden.
        this.adView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both fields start at null and 0 from the constructor; a null ad info also selects the
     * default background in onDraw.
     */
    public DkStoreAdsBookInfo getDkStoreAdsInfo() {
        return this.dkStoreAdsInfo;
    }

    public int getUmengIndex() {
        return this.umengIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the ad view is gone, the normal FrameLayout measurement is used.
        if (this.adView.getVisibility() != View.GONE) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int paddingLeft = getPaddingLeft() + getPaddingRight();
            int paddingTop = getPaddingTop() + getPaddingBottom();
            // Height is always picHeight whatever heightMeasureSpec says, and rootView is measured
            // AT_MOST within the ad view's size.
            switch (mode) {
                // Without a width limit the view uses the fixed picture size.
                case MeasureSpec.UNSPECIFIED:
                    this.adView.setPicStretch(PicStretch.CENTER_RIGHT);
                    this.adView.measure(MeasureSpec.makeMeasureSpec(getPicWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPicHeight(), MeasureSpec.EXACTLY));
                    if (this.adView.getVisibility() == View.VISIBLE) {
                        // For example, picWidth 300 and dirtyPicWidth 100 give rootView at most
                        // 200 pixels while the ad is visible, and the full 300 while it is
                        // invisible.
                        this.rootView.measure(MeasureSpec.makeMeasureSpec(this.adView.getMeasuredWidth() - getDirtyPicWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                    } else {
                        this.rootView.measure(MeasureSpec.makeMeasureSpec(this.adView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                    }
                    setMeasuredDimension(this.adView.getMeasuredWidth(), this.adView.getMeasuredHeight());
                    return;
                default:
                    // With a width limit, the view takes the whole offered size in both AT_MOST
                    // and EXACTLY modes, and the image is measured exactly that wide.
                    if (size >= getPicWidth()) {
                        this.adView.setPicStretch(PicStretch.CENTER_RIGHT);
                        this.adView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPicHeight(), MeasureSpec.EXACTLY));
                        if (this.adView.getVisibility() == View.VISIBLE) {
                            this.rootView.measure(MeasureSpec.makeMeasureSpec(size - getDirtyPicWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        } else {
                            this.rootView.measure(MeasureSpec.makeMeasureSpec(this.adView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        }
                    } else if (size > getDirtyPicWidth()) {
                        // This middle range measures the same way as the wide case.
                        this.adView.setPicStretch(PicStretch.CENTER_RIGHT);
                        this.adView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPicHeight(), MeasureSpec.EXACTLY));
                        if (this.adView.getVisibility() == View.VISIBLE) {
                            this.rootView.measure(MeasureSpec.makeMeasureSpec(size - getDirtyPicWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        } else {
                            this.rootView.measure(MeasureSpec.makeMeasureSpec(this.adView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        }
                    } else {
                        // Here size minus dirtyPicWidth would be zero or negative, so the content
                        // keeps the full size and the picture aligns left instead. For example,
                        // dirtyPicWidth 100 and size 80 give rootView up to 80 pixels.
                        this.adView.setPicStretch(PicStretch.CENTER_LEFT);
                        this.adView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPicHeight(), MeasureSpec.EXACTLY));
                        if (this.adView.getVisibility() == View.VISIBLE) {
                            this.rootView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        } else {
                            this.rootView.measure(MeasureSpec.makeMeasureSpec(this.adView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.adView.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        }
                    }
                    setMeasuredDimension(size, this.adView.getMeasuredHeight());
                    return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.setColor(this.color);
        // The default background drawable is passed only while dkStoreAdsInfo is null; otherwise
        // null is passed in its place.
        DimenUtils.drawRoundedBackground(this, canvas, this.paint, this.dkStoreAdsInfo == null ? this.defaultBackground : null, this.radius);
        super.onDraw(canvas);
    }

    private int getPicWidth() {
        return this.picWidth;
    }

    private int getPicHeight() {
        return this.picHeight;
    }

    private int getDirtyPicWidth() {
        return this.dirtyPicWidth;
    }
}
