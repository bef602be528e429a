/*
 * Returns a notification builder for any API level, tied on API 26 and later to one shared
 * low-importance channel.
 */
package com.evlerio.reader.ui.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationBuilders {
    /**
     * The only channel id, so every notification built here goes to this one channel.
     */
    private static final String CHANNEL_ID = "general";

    /**
     * From API 26 a notification needs a channel; it is created on first use.
     */
    public static Notification.Builder create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Checking first avoids recreating the channel. It is named after the app's label and
            // made low importance, so its notifications make no sound.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_LOW));
            }
            return new Notification.Builder(context, CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }
}
