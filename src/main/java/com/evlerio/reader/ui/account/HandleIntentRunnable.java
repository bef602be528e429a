package com.evlerio.reader.ui.account;

/**
 * Handles the activity's intent once the app is ready.
 */
class HandleIntentRunnable implements Runnable {
    private final MiCloudAccountActionActivity activity;

    HandleIntentRunnable(MiCloudAccountActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The intent is read when this runs, not when the runnable was created, so it is the
        // activity's current intent at that moment.
        activity.handleIntent(activity.getIntent());
    }
}
