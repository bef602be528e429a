/*
 * Reads a device id only after privacy is agreed. On onMiui devices it first tries a reflective
 * getMiuiDeviceId call, then falls back to TelephonyManager.getDeviceId when that yields nothing.
 */
package com.evlerio.common.permission;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.ReaderEnv;

import java.lang.reflect.Method;

public class DeviceIdentifier {
    public static String getDeviceIdentifier(PrivacyManager privacyManager) throws Exception {
        if (!privacyManager.isPrivacyAgreed()) {
            // Callers get null, not an exception, when privacy is not agreed.
            return null;
        }
        String deviceId = null;
        if (ReaderEnv.get().onMiui()) {
            try {
                Class cls = Class.forName("miui.telephony.TelephonyManagerEx");
                Method getDefault = cls.getDeclaredMethod("getDefault", new Class[0]);
                // Calls the static getDefault, then getMiuiDeviceId on its result. Any failure is
                // swallowed and leaves deviceId null.
                deviceId = (String) cls.getDeclaredMethod("getMiuiDeviceId", new Class[0]).invoke(getDefault.invoke(cls, new Object[0]), new Object[0]);
            } catch (Throwable th) {
            }
        }
        return TextUtils.isEmpty(deviceId) ? ((TelephonyManager) DkApp.get().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : deviceId;
    }
}
