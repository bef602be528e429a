/*
 * Handles one intent action by opening the app's main activity with the show-TTS action; a null or
 * different action does nothing.
 */
package com.evlerio.reader.domain.tts;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evlerio.reader.DkApp;

public class DkTtsNotificationService extends IntentService {

    public DkTtsNotificationService() {
        super(DkTtsNotificationService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (TextUtils.equals(intent.getAction(), "com.evlerio.reader.domain.downloadcenter.TTS")) {
            Intent go = new Intent(this, DkApp.get().getMainActivityClass());
            go.setAction("com.evlerio.reader.actions.SHOW_TTS");
            // Needed because startActivity is called from a service context, not from an activity.
            go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(go);
        }
    }
}
