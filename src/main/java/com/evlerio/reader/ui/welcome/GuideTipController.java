/*
 * Decides when one-time guide tips appear and builds them. Each input in the fixed guide list can
 * show its tip until its stored flag is set. Gesture inputs in followUpMap set the flag of their
 * matching guide, and RESTORE_ALL_GUIDES clears every flag. createView shows a tip only while no
 * other tip is up and the book has been opened more than five times. It marks the tip as shown,
 * adds a full-size shaking tip to the parent and removes it once hidden, and any touch or key on
 * the tip starts its fade-out.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.core.ui.UiUtils;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.res.R;

import java.util.HashMap;

public class GuideTipController implements GuideTipProvider {
    private final Context context;
    private final GuideTipResources resources = new GuideTipResources();

    public GuideTipController(Context context) {
        this.context = context;
        // Each gesture input maps to a guide input. When the gesture arrives, shouldShow marks
        // that guide as shown, so its tip won't appear afterwards.
        followUpMap.put(DkTipManager.UserInput.DO_BOOK_MARK_GESTURE_START, DkTipManager.UserInput.DO_BOOK_MARK);
        followUpMap.put(DkTipManager.UserInput.SHOW_BOOK_NAVIGATION_GESTURE, DkTipManager.UserInput.SHOW_BOOK_NAVIGATION);
        followUpMap.put(DkTipManager.UserInput.SEEK_READING_BRIGHTNESS_GESTURE, DkTipManager.UserInput.SEEK_READING_BRIGHTNESS);
        followUpMap.put(DkTipManager.UserInput.READING_FAST_OPERATION_GESTURE, DkTipManager.UserInput.READING_FAST_OPERATION);
        followUpMap.put(DkTipManager.UserInput.READING_SHOW_CARTOON_GESTURE, DkTipManager.UserInput.READING_SHOW_CARTOON);
    }

    /**
     * Only these inputs can produce a tip, and they are also exactly the flags that resetGuides
     * clears.
     */
    private final DkTipManager.UserInput[] guideInputs = new DkTipManager.UserInput[]{
            DkTipManager.UserInput.CREATE_BOOK_CATEGORY,
            DkTipManager.UserInput.DO_BOOK_MARK,
            DkTipManager.UserInput.SHOW_BOOK_NAVIGATION,
            DkTipManager.UserInput.SEEK_READING_BRIGHTNESS,
            DkTipManager.UserInput.READING_SHOW_OPTION,
            DkTipManager.UserInput.READING_FAST_OPERATION,
            DkTipManager.UserInput.READING_SHOW_CARTOON
    };
    private final HashMap<DkTipManager.UserInput, DkTipManager.UserInput> followUpMap = new HashMap<>();

    @Override
    public boolean shouldShow(Context context, DkTipManager.UserInput userInput) {
        // For a guide input the answer is just whether it hasn't been shown yet; every other input
        // returns false, after any change to stored flags.
        if (isGuideInput(userInput)) {
            return !resources.isShown(userInput);
        } else if (followUpMap.get(userInput) != null) {
            markShown(followUpMap.get(userInput));
        }
        // RESTORE_ALL_GUIDES is neither a guide input nor a map key, so it falls through to this
        // check.
        if (userInput == DkTipManager.UserInput.RESTORE_ALL_GUIDES) {
            resetGuides();
        }
        return false;
    }

    /**
     * The tip now on screen. While it is non-null, no new tip is built, until the onHidden
     * callback clears it.
     */
    private ShakeTipView currentTip = null;

    @Override
    public View createView(final ViewGroup parent, DkTipManager.UserInput userInput) {
        // Only one tip at a time: a request made while a tip is up gets null.
        if (currentTip != null) return null;
        // For example, a guide not yet shown passes on the sixth book open; at five opens or fewer
        // nothing is shown.
        if (isGuideInput(userInput) && !resources.isShown(userInput) && ReaderEnv.get().getBookOpenTimes() > 5) {
            // The flag is saved before the view is built, so the guide won't return even if the
            // tip is cut short.
            resources.setShown(userInput, true);
            currentTip = buildTipView(resources.getText(context,userInput), resources.getIcon(context,userInput), new Runnable() {
                @Override
                public void run() {
                    // Runs once the tip is hidden; clearing currentTip lets the next guide appear.
                    parent.removeViewInLayout(currentTip);
                    currentTip = null;
                }
            });

            currentTip.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the full-screen tip starts its fade-out, and the listener does
                    // not consume the event.
                    currentTip.hide(false);
                    return false;
                }
            });

            currentTip.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    currentTip.hide(false);
                    return false;
                }
            });

            parent.addView(currentTip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The tip stays up for ten times the duration used for its fade animations, counted
            // from the end of the fade-in.
            currentTip.show(UiUtils.getAnimationDuration(2) * 10);
            return currentTip;
        } else {
            return null;
        }
    }

    private boolean isGuideInput(DkTipManager.UserInput userInput) {
        // A linear scan over the seven guide inputs.
        for (DkTipManager.UserInput guideInput : guideInputs) {
            if (userInput == guideInput) {
                return true;
            }
        }
        return false;
    }

    private void markShown(DkTipManager.UserInput userInput) {
        resources.setShown(userInput, true);
    }

    private void resetGuides() {
        resources.resetShown(guideInputs);
    }

    private ShakeTipView buildTipView(String text, Drawable drawable, Runnable onHidden) {
        TextView contentView = new DkLabelView(context);
        contentView.setText(text);
        contentView.setTextColor(Color.WHITE);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The icon is drawn to the left of the text. setCompoundDrawables uses the drawable's
        // bounds as given, so the bounds are set to its intrinsic size first; a null icon leaves
        // the label text-only.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        contentView.setCompoundDrawables(drawable, null, null, null);
        contentView.setBackgroundResource(R.drawable.general__shared__guide_tips_bg);
        // Padding on every side equals the text size in pixels; for example, 18 sp at a scaled
        // density of 2 gives 36 px.
        int padding = Math.round(contentView.getTextSize());
        contentView.setPadding(padding, padding, padding, padding);
        ShakeTipView tipView = new ShakeTipView(context, onHidden);
        tipView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return tipView;
    }
}
