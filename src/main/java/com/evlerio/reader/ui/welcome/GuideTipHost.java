/*
 * Feature type whose subclasses show the guide tip for a user input in a context.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;

import com.evlerio.core.app.Feature;

public abstract class GuideTipHost implements Feature {
    public abstract void showGuide(Context context, DkTipManager.UserInput userInput);
}
