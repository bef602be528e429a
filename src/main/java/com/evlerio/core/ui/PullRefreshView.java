/*
 * Shows a pull-to-refresh header whose four tip labels and icon follow a small state machine.
 * setRefreshState accepts only the allowed moves between PullRefreshState values and ignores any
 * others. Whenever the state really changes, onRefreshStateChanged shows the tip for the new
 * state, hides the tip of the old one and starts or stops the icon animation. setUiStyle recolours
 * the same labels and swaps the icon image. The child views come from an inflated layout, so that
 * layout must hold every id that is looked up, with matching view types.
 */
package com.evlerio.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlerio.core.R;
import com.evlerio.reader.ui.general.DkLabelView;

public class PullRefreshView extends FrameLayout {
	public enum PullRefreshState {
		/** There will be no refresh. */
		NO_REFRESH,

		/** User is pulling content down to start refresh. */
		DOWN_TO_REFRESH,

		/** User is pulling content down to start refresh and the release will then start refreshing. */
		RELEASE_TO_REFRESH,

		/** In refreshing state. */
		REFRESHING,

		/** Refresh is done. */
		REFRESH_DONE,

	}

	public enum UiStyle {
		/** Normal ui style. */
		NORMAL,

		/** Dark ui style. */
		DARK
	}

	/**
	 * Starts as NORMAL, so a first setUiStyle(NORMAL) changes nothing and the inflated layout's
	 * own colours and icon stay in place.
	 */
	private UiStyle uiStyle = UiStyle.NORMAL;

	private PullRefreshState refreshState = PullRefreshState.NO_REFRESH;

	private final DkLabelView pullDownTip;
	private final DkLabelView releaseTip;
	private final DkLabelView refreshedTip;
	private final DkLabelView refreshingTip;
	private final ImageView iconView;

	public PullRefreshView(Context context) {
		this(context, null);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Lets children, such as the moving or spinning icon, draw outside this view's bounds and
		// padding.
		setClipChildren(false);
		setClipToPadding(false);
		inflate(getContext(), R.layout.general__web_pull_refresh_view, this);

		// Each cast assumes the inflated layout uses these view types for these ids; a mismatch
		// throws ClassCastException here.
		iconView = (ImageView) findViewById(R.id.general__web_pull_refresh_view__icon);
		pullDownTip = (DkLabelView) findViewById(R.id.general__web_pull_refresh_view__pull_down_tip);
		releaseTip = (DkLabelView) findViewById(R.id.general__web_pull_refresh_view__release_tip);
		refreshingTip = (DkLabelView) findViewById(R.id.general__web_pull_refresh_view__refreshing_tip);
		refreshedTip = (DkLabelView) findViewById(R.id.general__web_pull_refresh_view__refreshed_tip);
	}

	/**
	 * Set ui style for this view.
	 *
	 * @param value UI style.
	 */
	public final void setUiStyle(UiStyle value) {
		// Only a real change recolours the views, so calling this again with the same value does
		// no work.
		if (uiStyle != value) {
			uiStyle = value;

			if (uiStyle == UiStyle.DARK) {
				int color = getResources().getColor(R.color.general__shared__ffffff80);
				pullDownTip.setTextColor(color);
				releaseTip.setTextColor(color);
				refreshingTip.setTextColor(color);
				refreshedTip.setTextColor(color);
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.general__web_pull_refresh_view__icon_light));
			} else {
				int color = getResources().getColor(R.color.general__shared__99999980);
				pullDownTip.setTextColor(color);
				releaseTip.setTextColor(color);
				refreshingTip.setTextColor(color);
				refreshedTip.setTextColor(color);
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.general__web_pull_refresh_view__icon));
			}
		}
	}

	/**
	 * Get current refresh state.
	 *
	 * @return Refresh state.
	 */
	public final PullRefreshState getRefreshState() {
		return refreshState;
	}

	/**
	 * Set current refresh state.
	 *
	 * @param value Refresh state.
	 */
	public final void setRefreshState(PullRefreshState value) {
		PullRefreshState oldValue = refreshState;
		// Requests that are not in the table below are dropped without notice, e.g. NO_REFRESH to
		// REFRESHING is ignored. The caller must step through DOWN_TO_REFRESH and
		// RELEASE_TO_REFRESH first.
		if (oldValue != value) {
			switch (oldValue) {
			case NO_REFRESH: {
				if (value == PullRefreshState.DOWN_TO_REFRESH) {
					refreshState = value;
				}
				break;
			}
			case DOWN_TO_REFRESH: {
				if (value == PullRefreshState.NO_REFRESH || value == PullRefreshState.RELEASE_TO_REFRESH) {
					refreshState = value;
				}
				break;
			}
			case RELEASE_TO_REFRESH: {
				if (value == PullRefreshState.DOWN_TO_REFRESH || value == PullRefreshState.REFRESHING) {
					refreshState = value;
				}
				break;
			}
			case REFRESHING: {
				if (value == PullRefreshState.REFRESH_DONE) {
					refreshState = value;
				}
				break;
			}
			case REFRESH_DONE: {
				if (value == PullRefreshState.NO_REFRESH || value == PullRefreshState.DOWN_TO_REFRESH) {
					refreshState = value;
				}
				break;
			}
			}

			// The callback fires only when the table accepted the move, so the views are never
			// updated for a rejected request.
			if (oldValue != refreshState) {
				onRefreshStateChanged(oldValue, refreshState);
			}
		}
	}

	/**
	 * Each case shows the new state's tip and hides the tip that the previous state could have
	 * left visible, which keeps at most one tip showing.
	 */
	private final void onRefreshStateChanged(PullRefreshState oldState, PullRefreshState newState) {
		switch (newState) {
		case NO_REFRESH: {
			stopIconAnimation();

			pullDownTip.setVisibility(View.INVISIBLE);
			releaseTip.setVisibility(View.INVISIBLE);
			refreshingTip.setVisibility(View.INVISIBLE);
			refreshedTip.setVisibility(View.INVISIBLE);
			break;
		}
		case DOWN_TO_REFRESH: {
			pullDownTip.setVisibility(View.VISIBLE);

			// Going back from RELEASE_TO_REFRESH undoes the arrow animation, while leaving
			// REFRESH_DONE stops any running animation and hides the done tip.
			if (oldState == PullRefreshState.RELEASE_TO_REFRESH) {
				resetIcon();
				releaseTip.setVisibility(View.INVISIBLE);
			} else if (oldState == PullRefreshState.REFRESH_DONE) {
				stopIconAnimation();
				refreshedTip.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case RELEASE_TO_REFRESH: {
			releaseTip.setVisibility(View.VISIBLE);
			pullDownTip.setVisibility(View.INVISIBLE);
			animateIconToArrow();
			break;
		}
		case REFRESHING: {
			refreshingTip.setVisibility(View.VISIBLE);
			releaseTip.setVisibility(View.INVISIBLE);
			startIconSpinning();
			break;
		}
		case REFRESH_DONE: {
			stopIconAnimation();

			refreshedTip.setVisibility(View.VISIBLE);
			refreshingTip.setVisibility(View.INVISIBLE);
			break;
		}
		}
	}

	private final void animateIconToArrow() {
		DisplayUtils.animateTranslate(iconView, 0.0f, 0.0f, -1.0f, 0.0f, 200, true, null);
	}

	private final void resetIcon() {
		DisplayUtils.animateReset(iconView, null);
	}

	private final void startIconSpinning() {
		// Spins once around the icon's centre every 500 ms at a constant speed and repeats until
		// stopIconAnimation clears it.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		iconView.startAnimation(anim);
	}

	private final void stopIconAnimation() {
		iconView.clearAnimation();
	}
}
