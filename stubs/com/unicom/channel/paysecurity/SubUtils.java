// Stand-in for the Unicom pay SDK's inner-code loader. The real SDK loads its payment code from a
// native library and a downloaded plug-in; neither exists here, so there is no inner code to call.
package com.unicom.channel.paysecurity;

import android.content.Context;

public class SubUtils {

    public SubUtils() {
    }

    /** Loads the inner SDK code: there is none, so nothing is loaded. */
    public void a(Context context) {
    }

    public Object callInnerMethod(String methodName, Class<?>[] parameterTypes, Object[] args) {
        return null;
    }

    public Object callInnerMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        return null;
    }
}
