/*
 * Tracks activities through a single lifecycle callback registered in onCreate, so a subclass must
 * call super.onCreate before anything relies on the activity stack or the listeners. Created and
 * resumed activities are appended to a list whose last entry counts as the top, and destroyed ones
 * are removed. A started-activity counter turns the first start into a FOREGROUND event and the
 * last stop into a BACKGROUND event. Monitors and running-state listeners sit in copy-on-write
 * lists, so iteration works on a snapshot and adding one during dispatch does not disturb the loop
 * in progress.
 */
package com.evlerio.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application base: keeps the stack of live activities, tells whether the app runs in the
 * foreground and hands activity lifecycle events to its monitors.
 */
public abstract class ManagedApp extends Application {
    public enum RunningState {
        BACKGROUND,
        FOREGROUND
    }

    public interface OnRunningStateChangedListener {
        void onRunningStateChanged(ManagedApp app, RunningState oldState, RunningState newState);
    }

    /**
     * Set by the constructor, so get() returns the most recently constructed ManagedApp, and null
     * before any has been built.
     */
    private static ManagedApp instance;
    /**
     * Ordered from oldest to most recently created or resumed; every access synchronizes on the
     * list itself.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final CopyOnWriteArrayList<ActivityLifecycleMonitor> monitors = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnRunningStateChangedListener> runningStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Counts activities between onStart and onStop; only the lifecycle callbacks touch it, and
     * Android delivers those on the main thread.
     */
    private int startedCount = 0;

    protected ManagedApp() {
        instance = this;
    }

    public static ManagedApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
                for (ActivityLifecycleMonitor monitor : monitors) {
                    monitor.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Going from 0 to 1 started activity means the app came to the front; switching
                // from A to B starts B (count 2) before stopping A (count 1), so no event fires.
                if (++startedCount == 1) {
                    notifyRunningState(RunningState.BACKGROUND, RunningState.FOREGROUND);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (activities) {
                    // Removing and then adding moves an already tracked activity to the end, so
                    // the list holds each activity once and the resumed one becomes the top.
                    activities.remove(activity);
                    activities.add(activity);
                }
                for (ActivityLifecycleMonitor monitor : monitors) {
                    monitor.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleMonitor monitor : monitors) {
                    monitor.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ActivityLifecycleMonitor monitor : monitors) {
                    monitor.onActivityStopped(activity);
                }
                // The guard keeps the count at zero or above when a stop arrives without a
                // matching counted start.
                if (startedCount > 0 && --startedCount == 0) {
                    notifyRunningState(RunningState.FOREGROUND, RunningState.BACKGROUND);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
                for (ActivityLifecycleMonitor monitor : monitors) {
                    monitor.onActivityDestroyed(activity);
                }
            }
        });
    }

    private void notifyRunningState(RunningState oldState, RunningState newState) {
        for (OnRunningStateChangedListener listener : runningStateListeners) {
            listener.onRunningStateChanged(this, oldState, newState);
        }
    }

    public void addOnRunningStateChangedListener(OnRunningStateChangedListener listener) {
        runningStateListeners.add(listener);
    }

    public void addActivityLifecycleMonitor(ActivityLifecycleMonitor monitor) {
        monitors.add(monitor);
    }

    /**
     * The activity created or resumed last that is still alive, or null.
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            // This may be a paused or stopped activity; only destruction takes it off the list.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public ManagedContext getTopManagedActivity() {
        synchronized (activities) {
            // Walks from the top down and returns the first ManagedContext, skipping activities of
            // other types.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i) instanceof ManagedContext) {
                    return (ManagedContext) activities.get(i);
                }
            }
            return null;
        }
    }
}
