package com.evlerio.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;

/**
 * Base activity: runtime permission requests with a listener, and a hook that lets a subclass
 * change the configuration (for example the density) its resources are made for.
 */
public abstract class ManagedContext extends Activity {
    public interface PermissionListener {
        void onPermissionsResult(String[] permissions, int[] grantResults);
    }

    private final SparseArray<PermissionListener> permissionListeners = new SparseArray<>();
    /**
     * Codes start at 1 and only grow, so each pending request has its own listener slot.
     */
    private int nextRequestCode = 1;

    public void requestPermissions(String[] permissions, PermissionListener listener) {
        int requestCode = nextRequestCode++;
        permissionListeners.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unknown codes, including ones already answered, are ignored. The listener is removed
        // before it runs, so it is called at most once.
        PermissionListener listener = permissionListeners.get(requestCode);
        if (listener != null) {
            permissionListeners.remove(requestCode);
            listener.onPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * Called while the base context is attached, with dest a copy of source; returning true makes
     * the activity's resources follow dest.
     */
    protected boolean onOverrideConfiguration(Configuration dest, Configuration source) {
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Configuration source = base.getResources().getConfiguration();
        // Editing the copy leaves source as the base context had it.
        Configuration dest = new Configuration(source);
        if (onOverrideConfiguration(dest, source)) {
            // Only when the hook returns true are resources rebuilt for dest; otherwise the base
            // is attached unchanged.
            super.attachBaseContext(base.createConfigurationContext(dest));
        } else {
            super.attachBaseContext(base);
        }
    }
}
