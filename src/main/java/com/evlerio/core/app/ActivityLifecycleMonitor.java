package com.evlerio.core.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle events that {@link ManagedApp} hands on to the monitors added to it.
 */
public interface ActivityLifecycleMonitor {
    /**
     * Called after the activity joins ManagedApp's stack, so getTopActivity already returns it.
     */
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    /**
     * Called after the activity has left the stack.
     */
    void onActivityDestroyed(Activity activity);
}
