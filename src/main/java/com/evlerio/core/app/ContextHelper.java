/*
 * Static helpers that turn any context into an AppContext and take an editable copy of a context's
 * configuration.
 */
package com.evlerio.core.app;

import android.content.Context;
import android.content.res.Configuration;

public class ContextHelper {
    public static AppContext toAppContext(Context context) {
        // An AppContext comes back unchanged, so repeated calls never stack wrappers.
        if (context instanceof AppContext) {
            return (AppContext) context;
        }
        return new AppContext(context);
    }

    /**
     * A copy of the context's configuration, free to change.
     */
    public static Configuration createConfiguration(Context context) {
        return new Configuration(context.getResources().getConfiguration());
    }
}
