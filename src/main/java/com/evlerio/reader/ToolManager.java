/*
 * Keeps a connection to ToolService and forwards refresh requests to its binder. The binder is
 * held only between the connection callbacks, so refresh() does nothing before binding or after a
 * disconnect. The constructor registers with PrivacyManager so that agreeing to privacy triggers a
 * background refresh; PrivacyManager.startup must therefore run before startup here.
 */
package com.evlerio.reader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evlerio.core.app.AppComponent;
import com.evlerio.core.app.SingletonHolder;
import com.evlerio.core.sys.ThreadUtils;

public class ToolManager implements AppComponent, PrivacyManager.PrivacyAgreedListener {

    private static final SingletonHolder<ToolManager> holder = new SingletonHolder<>();

    private ToolService.ToolBinder toolBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            toolBinder = (ToolService.ToolBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            toolBinder = null;
        }
    };

    private ToolManager() {
        PrivacyManager.get().addOnPrivacyAgreedListener(this);
    }

    public static void startup() {
        holder.set(new ToolManager());
    }

    public static ToolManager get() {
        return holder.get();
    }

    /**
     * Binding errors are swallowed; the binder arrives later through onServiceConnected.
     */
    public void bindService(Activity activity) {
        try {
            activity.bindService(new Intent(activity, ToolService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            // ignore
        }
    }

    public void unbindService(Activity activity) {
        try {
            activity.unbindService(serviceConnection);
        } catch (Throwable t) {
            // ignore
        }
    }

    public void refresh() {
        // Copied once so a disconnect between the check and the call cannot null it.
        ToolService.ToolBinder binder = toolBinder;
        if (null != binder) {
            binder.refresh();
        }
    }

    public boolean support() {
        // False for HD builds; otherwise the first recorded version code must be at least
        // 586190319.
        return !ReaderEnv.get().forHd() && ReaderEnv.get().getFirstVersionCode() >= 586190319;
    }

    @Override
    public void onPrivacyAgreed() {
        // Runs off the calling thread; does nothing when no service is bound.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
