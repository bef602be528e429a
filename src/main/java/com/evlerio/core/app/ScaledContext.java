package com.evlerio.core.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * A context whose resources follow a configuration of its own (for example another density).
 */
public class ScaledContext extends ContextWrapper {
    private Resources resources;

    public ScaledContext(Context base) {
        super(base);
    }

    /**
     * Until this is called, getResources() falls back to the base context's resources. Each call
     * replaces the previous resources entirely.
     */
    public void applyConfiguration(Configuration configuration) {
        resources = getBaseContext().createConfigurationContext(configuration).getResources();
    }

    @Override
    public Resources getResources() {
        return resources != null ? resources : super.getResources();
    }
}
