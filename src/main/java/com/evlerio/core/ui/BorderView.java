package com.evlerio.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

/**
 * A view with border support.
 *
 */
public abstract class BorderView extends FrameLayout {
	/** Scale type. */
	protected ScaleType scaleType = ScaleType.FIT_XY;

	/**
	 * Create a border view.
	 *
	 * @param context The context.
	 */
	public BorderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.scaleType });
		// The stored integer is used as an ordinal into ScaleType.values(), so the attribute's
		// enum order must match this enum; with no attribute, the current default (FIT_XY) is
		// kept.
		scaleType = ScaleType.values()[attributes.getInteger(0, scaleType.ordinal())];
		attributes.recycle();

		// FrameLayout skips onDraw by default, so drawing is enabled here for subclasses that
		// paint the border themselves.
		setWillNotDraw(false);
	}

	/**
	 * Get border scale type.
	 *
	 * @return Border scale type.
	 */
	public ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * Set border scale type.
	 *
	 * @param value Border scale type.
	 */
	public void setScaleType(ScaleType value) {
		scaleType = value;
		// Only a new layout pass is requested, so a subclass that wants an immediate repaint must
		// handle it itself.
		requestLayout();
	}
}
