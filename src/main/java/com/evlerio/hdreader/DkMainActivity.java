/*
 * Applies the base activity's configuration override, then scales the screen density by the app's
 * HD scale rate and reports the configuration as overridden.
 */
package com.evlerio.hdreader;

import android.content.res.Configuration;

import com.evlerio.reader.DkApp;

public class DkMainActivity extends com.evlerio.reader.DkMainActivity {
    @Override
    protected boolean onOverrideConfiguration(Configuration dest, Configuration source) {
        super.onOverrideConfiguration(dest, source);
        dest.densityDpi = (int) (source.densityDpi * DkApp.get().hdScaleRate());
        return true;
    }
}
