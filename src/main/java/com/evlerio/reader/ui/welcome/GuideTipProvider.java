/*
 * Contract for deciding whether a user input should show a guide tip and for building that tip's
 * view inside a parent.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface GuideTipProvider {
    public boolean shouldShow(Context context, DkTipManager.UserInput userInput);

    public View createView(ViewGroup parent, DkTipManager.UserInput userInput);
}
