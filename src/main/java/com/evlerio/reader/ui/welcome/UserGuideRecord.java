/*
 * Translates each guide record type into a localized hint string and a hand-gesture drawable, and
 * tracks for each type whether that guide has been shown. The shown flags live in the reader
 * environment's USER_GUIDE private preferences, keyed by the enum constant's name. The text and
 * drawable lookups keep no state, while setGuideShown, isGuideShown and resetAllGuides read and
 * write that shared store.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evlerio.res.R;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderEnv.PrivatePref;

public class UserGuideRecord {
    public enum RecordType {
        /**
         * Has no case in either lookup, so it yields an empty string and a null drawable, yet it
         * still gets a stored flag.
         */
        UNKNOW,
        CREATE_BOOK_CATEGORY,
        DO_BOOK_MARK,
        SHOW_BOOK_NAVIGATION,
        SEEK_READING_BRIGHTNESS,
        READING_FAST_OPERATION,
        READING_SHOW_CARTOON
    }

    public String getGuideText(Context context, RecordType type) {
        String text;
        switch (type) {
            case READING_SHOW_CARTOON:
                text = context.getString(R.string.user_guide__reading_show_cartoon);
                break;
            case READING_FAST_OPERATION:
                text = context.getString(R.string.user_guide__reading_fast_operation);
                break;
            case SEEK_READING_BRIGHTNESS:
                text = context.getString(R.string.user_guide__seek_reading_brightness);
                break;
            case SHOW_BOOK_NAVIGATION:
                text = context.getString(R.string.user_guide__show_book_navigation);
                break;
            case DO_BOOK_MARK:
                text = context.getString(R.string.user_guide__do_book_mark);
                break;
            case CREATE_BOOK_CATEGORY:
                text = context.getString(R.string.user_guide__create_book_category);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    public Drawable getGuideDrawable(Context context, RecordType type) {
        Drawable drawable;
        switch (type) {
            case READING_SHOW_CARTOON:
                drawable = context.getResources().getDrawable(R.drawable.guide__shared__finger_05);
                break;
            case READING_FAST_OPERATION:
                drawable = context.getResources().getDrawable(R.drawable.guide__shared__finger_01);
                break;
            case SEEK_READING_BRIGHTNESS:
                drawable = context.getResources().getDrawable(R.drawable.guide__shared__finger_04);
                break;
            case SHOW_BOOK_NAVIGATION:
                drawable = context.getResources().getDrawable(R.drawable.guide__shared__finger_03);
                break;
            case DO_BOOK_MARK:
                drawable = context.getResources().getDrawable(R.drawable.guide__shared__finger_02);
                break;
            case CREATE_BOOK_CATEGORY:
                drawable = context.getResources().getDrawable(R.drawable.guide__shared__finger_00);
                break;
            default:
                // Reached only by UNKNOW, so callers must handle a null drawable here.
                drawable = null;
                break;
        }
        return drawable;
    }

    public void setGuideShown(RecordType type, boolean shown) {
        // The key is the constant's name, so renaming a constant leaves its earlier stored flag
        // unread and it starts over at false.
        ReaderEnv.get().setPrefBoolean(PrivatePref.USER_GUIDE, type.name(), shown);
        // Commits on every call, so resetAllGuides commits once per enum constant rather than once
        // overall.
        ReaderEnv.get().commitPrefs();
    }

    public boolean isGuideShown(RecordType type) {
        // A type never recorded reads as not shown.
        return ReaderEnv.get().getPrefBoolean(PrivatePref.USER_GUIDE, type.name(), false);
    }

    public void resetAllGuides() {
        // Covers every constant including UNKNOW, clearing all flags to false.
        for (RecordType r : RecordType.values()) {
            setGuideShown(r, false);
        }
    }
}
