package com.evlerio.core.app;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context handed to app-level pieces (web content, services) in place of an activity.
 */
public class AppContext extends ContextWrapper {
    /**
     * Wraps any context; ContextHelper.toAppContext avoids wrapping one twice.
     */
    public AppContext(Context base) {
        super(base);
    }
}
