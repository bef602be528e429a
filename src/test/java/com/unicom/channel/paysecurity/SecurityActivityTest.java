/*
 * Starts the carrier payment proxy screen with an activity id and checks that it comes up even
 * though the carrier library cannot be loaded. The SDK records its API version as the last shell
 * in its preferences and stays uninitialised. A pay request made after that reports failure
 * through the listener.
 */
package com.unicom.channel.paysecurity;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.unicom.channel.PayAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    @Test
    public void proxyScreenStartsWithoutTheCarrierLibraryAndPaymentsFail() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SecurityActivity.class, new Intent(app, SecurityActivity.class)
                .putExtra("activity_id", 1)).setup();
        // Both declared components were found, so the SDK got as far as its library, which is absent.
        assertEquals(PayAPI.apiver, app.getSharedPreferences("cmcc_channel_loadinfo", 0).getString("lastshell", ""));
        assertFalse(PayAPI.getInstances().isInit());

        // A one-element array lets the anonymous listener hand the result back. The assertion
        // follows the pay call at once, so the listener must be called before pay returns.
        final int[] result = new int[1];
        PayAPI.getInstances().pay(app, "001", "", "", "", "", "", "", "", "", new PayAPI.UnipayPayResultListener() {
            public void PayResult(String paycode, int payresult, String resultinfo) {
                result[0] = payresult;
            }
        });
        assertEquals(PayAPI.FAILED, result[0]);
    }
}
