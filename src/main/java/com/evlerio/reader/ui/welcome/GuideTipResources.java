/*
 * Maps each guide input to its prompt string and finger icon. It also stores whether each guide
 * has been shown as a boolean preference keyed by the input's enum name. GuideTipController uses
 * the strings and icons to build tips and the flags to decide which tips may still appear.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.res.R;

public class GuideTipResources {
    /**
     * Inputs without a case fall through the switch and return the empty string.
     */
    public String getText(Context context, DkTipManager.UserInput userInput) {
        String text = "";
        switch (userInput) {
            case CREATE_BOOK_CATEGORY:
                text = context.getString(R.string.user_guide__create_book_category);
                break;
            case DO_BOOK_MARK:
                text = context.getString(R.string.user_guide__do_book_mark);
                break;
            case SHOW_BOOK_NAVIGATION:
                text = context.getString(R.string.user_guide__show_book_navigation);
                break;
            case SEEK_READING_BRIGHTNESS:
                text = context.getString(R.string.user_guide__seek_reading_brightness);
                break;
            case READING_SHOW_OPTION:
                text = context.getString(R.string.user_guide__reading_show_option);
                break;
            case READING_FAST_OPERATION:
                text = context.getString(R.string.user_guide__reading_fast_operation);
                break;
            case READING_SHOW_CARTOON:
                text = context.getString(R.string.user_guide__reading_show_cartoon);
                break;
        }
        return text;
    }

    /**
     * Inputs without a case return null, which buildTipView handles by drawing no icon.
     * READING_SHOW_OPTION and READING_SHOW_CARTOON share one drawable.
     */
    public Drawable getIcon(Context context, DkTipManager.UserInput userInput) {
        Drawable icon = null;
        switch (userInput) {
            case CREATE_BOOK_CATEGORY:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_00);
                break;
            case DO_BOOK_MARK:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_02);
                break;
            case SHOW_BOOK_NAVIGATION:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_03);
                break;
            case SEEK_READING_BRIGHTNESS:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_04);
                break;
            case READING_SHOW_OPTION:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_05);
                break;
            case READING_FAST_OPERATION:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_01);
                break;
            case READING_SHOW_CARTOON:
                icon = context.getResources().getDrawable(R.drawable.guide__shared__finger_05);
                break;
        }
        return icon;
    }

    public void setShown(DkTipManager.UserInput userInput, boolean shown) {
        // The key is userInput.name(), so renaming an enum constant orphans its stored flag and
        // the guide shows again. The commit follows every single write.
        ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.USER_GUIDE, userInput.name(), shown);
        ReaderEnv.get().commitPrefs();
    }

    public boolean isShown(DkTipManager.UserInput userInput) {
        // Defaults to false, so an input never stored counts as not yet shown.
        return ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.USER_GUIDE, userInput.name(), false);
    }

    public void resetShown(DkTipManager.UserInput[] resets) {
        // All flags are written first and then committed once after the loop.
        for (DkTipManager.UserInput reset : resets) {
            ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.USER_GUIDE, reset.name(), false);
        }
        ReaderEnv.get().commitPrefs();
    }
}
