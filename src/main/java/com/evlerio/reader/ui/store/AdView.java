/*
 * Shows a store ad picture as a rounded-corner image whose height follows its width by an aspect
 * ratio. The ratio comes from the AdView styleable, falls back to a default, and can be replaced
 * by setAspectRatio. onMeasure applies the ratio unless the height is exact. setIsLowQuality
 * reloads the held ad's cover picture when the view leaves low-quality mode.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.evlerio.reader.common.webservices.evlerio.DkStoreAdsBookInfo;
import com.evlerio.reader.ui.general.PicStretch;
import com.evlerio.reader.ui.general.RoundRectPicView;
import com.evlerio.resources.Dimens;
import com.evlerio.resources.Styleables;

public class AdView extends RoundRectPicView {
    private float aspectRatio;
    private DkStoreAdsBookInfo adsInfo;
    private int umengIndex = 0;
    private boolean lowQuality = false;

    protected final float cornerRadius;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AdView);
        // The first attribute of the styleable supplies the height-to-width ratio.
        aspectRatio = a.getFloat(0, 0.53333336f);
        a.recycle();

        cornerRadius = getResources().getDimension(Dimens.store__shared__ad_radius);
        setPicStretch(PicStretch.SCALE_FILL);
        setRadius(cornerRadius);
        setCornerRadius(cornerRadius);
    }

    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    public void setIsLowQuality(boolean lowQuality) {
        if (this.lowQuality != lowQuality) {
            this.lowQuality = lowQuality;
            // Only a switch back to normal quality triggers a reload, and only while ad info is
            // held.
            if (!this.lowQuality && this.adsInfo != null) {
                this.loadPic("Pic", this.adsInfo.mCoverUri, false);
            }
        }
    }

    public DkStoreAdsBookInfo getDkStoreAdsInfo() {
        return this.adsInfo;
    }

    public int getUmengIndex() {
        return this.umengIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredWidth();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An exact height is used as given; otherwise the height is the measured width times the
        // ratio, so a width of 300 with the default ratio gives round(160.0) = 160.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : Math.round(measureHeight * aspectRatio);
        setMeasuredDimension(measureWidth, height);
    }
}
