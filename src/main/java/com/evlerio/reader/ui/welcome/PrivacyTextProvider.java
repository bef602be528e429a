/*
 * Supplies prompt text with link spans attached, ready for a dialog's TextView.
 */
package com.evlerio.reader.ui.welcome;

import android.text.SpannableString;

public interface PrivacyTextProvider {
    public SpannableString createText();
}
