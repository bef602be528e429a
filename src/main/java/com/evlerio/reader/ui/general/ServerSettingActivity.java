/*
 * Puts up a progress dialog and hands the intent's data URI and that dialog to an
 * ImportReadyRunnable that the app runs once it reports ready. showConflictAndFinish closes that
 * flow: it dismisses the dialog, shows a toast naming the server in use, deletes the
 * ImportantListCaches.db files and finishes the activity.
 */
package com.evlerio.reader.ui.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;

import java.io.File;

public class ServerSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setMessage("处理中");
        dialog.show();

        // The work waits for the app to be ready; the dialog goes with it so the later step can
        // dismiss it.
        DkApp.get().runWhenReady(new ImportReadyRunnable(this, data, dialog));
    }

    final void showConflictAndFinish(ProgressDialog dialog, String serverName) {
        if (dialog != null)
            dialog.dismiss();
        ToastUtil.makeText(this, "当前使用 " + serverName + ",请停止程序后重新启动~", Toast.LENGTH_SHORT).show();
        // The cache file is looked for in both the database directory and the external files
        // directory, and each copy is deleted only if it exists; the result of delete is not
        // checked.
        File databaseCache = new File(ReaderEnv.get().getDatabaseDirectory(), "ImportantListCaches" + ".db");
        File externalCache = new File(ReaderEnv.get().getExternalFilesDirectory(), "ImportantListCaches" + ".db");
        if (databaseCache.exists()) {
            databaseCache.delete();
        }
        if (externalCache.exists()) {
            externalCache.delete();
        }
        finish();
    }
}
