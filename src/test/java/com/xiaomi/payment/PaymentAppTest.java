/*
 * Checks that initialising the payment app copies the telephony device id into the client's static
 * IMEI field and fills the MAC field. When the device id is null, IMEI becomes an empty string.
 * Both init calls write the same static fields, so the second call overwrites what the first one
 * wrote.
 */
package com.xiaomi.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.xiaomi.payment.data.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentAppTest {

    @Test
    public void initFillsTheDeviceFieldsOrLeavesThemEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("861234567890123");
        PaymentApp.init(app);
        assertEquals("861234567890123", Client.IMEI);
        assertNotNull(Client.MAC);

        shadowOf(phone).setDeviceId(null);
        PaymentApp.init(app);
        assertEquals("", Client.IMEI);
    }
}
