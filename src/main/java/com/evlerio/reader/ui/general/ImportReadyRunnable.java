package com.evlerio.reader.ui.general;

import android.app.ProgressDialog;
import android.net.Uri;
import android.text.TextUtils;

import com.evlerio.reader.common.webservices.evlerio.DkServerConfig;

/**
 * Once the app is ready, saves the server that the data URI names
 * ({@code evlerio-server://set?server=<name>&url=<base url>}) and lets the activity close.
 */
class ImportReadyRunnable implements Runnable {
    private final ServerSettingActivity activity;
    private final Uri data;
    private final ProgressDialog dialog;

    ImportReadyRunnable(ServerSettingActivity activity, Uri data, ProgressDialog dialog) {
        this.activity = activity;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A null URI or a missing or empty server parameter closes the dialog and activity without
        // saving anything.
        String server = data == null ? null : data.getQueryParameter("server");
        if (TextUtils.isEmpty(server)) {
            dialog.dismiss();
            activity.finish();
            return;
        }
        // The url parameter is passed exactly as read from the URI.
        DkServerConfig.get().setServer(server, data.getQueryParameter("url"));
        // showConflictAndFinish dismisses the dialog.
        activity.showConflictAndFinish(dialog, server);
    }
}
