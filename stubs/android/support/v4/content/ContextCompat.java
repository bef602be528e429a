/*
 * Stand-in for the Android support library's ContextCompat (served only as an AAR by its
 * publisher): the one member the app calls, over the platform permission check.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
