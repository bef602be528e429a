/*
 * Drives the SMS recharge screen for each carrier channel against a local billing server. open()
 * builds an intent with a carrier, a channel, the amounts 10, 50 and 100 yuan with a pay id for
 * each, and a direct-purchase flag. The screen orders through the server and starts the channel's
 * SMS screen for a result, and the tests then feed back a cancel or a failure. Requests are
 * recorded in order, so a server index counts the orders made so far in that test.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.payment.ui.PaymentTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.stub.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private BillingServer server;

    @Before
    public void setUp() throws Exception {
        server = startBilling();
    }

    @After
    public void tearDown() {
        stopBilling(server);
    }

    /**
     * The charge fees line up with the recharge() amount grid, and the pay ids pair with them by
     * index, so P10 goes with 1000.
     */
    private static Activity open(String carrier, String channel, boolean directConsume) {
        Intent intent = recharge(MessageActivity.class).putExtra("payment_carrier", carrier)
                .putExtra("payment_msgpay_channel", channel)
                .putExtra("payment_msgpay_charfees", new long[] { 1000, 5000, 10000 })
                .putExtra("payment_msgpay_payids", new String[] { "P10", "P50", "P100" })
                .putExtra("payment_direct_consume", directConsume);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    @Test
    public void screenChannelsOrderThenACancelledSmsAbandonsTheDirectPurchase() throws Exception {
        // Each row holds a channel name, the SMS screen it must start, and an extra that screen
        // must receive.
        String[][] channels = { { "TELCOMMSGPAY", TelecomMSGPayActivity.class.getName(), "sms_number" },
                { "APITELCOMMSGPAY", TelecomMSGPayActivity.class.getName(), "sender_number" },
                { "WOUNICOMMSGPAY", UnicomMSGPayActivity.class.getName(), "unicom_msg_pay_content" } };
        for (String[] channel : channels) {
            Activity activity = open("CU", channel[0], true);
            // The first amount is preselected; at 2 yuan a Mibi it is worth 5 Mibi.
            assertEquals("5", ((TextView) activity.findViewById(R.id.denomination_mibi_edit)).getText().toString());
            click(activity, R.id.button_recharge);
            awaitTask();
            ShadowActivity shadow = shadowOf(activity);
            Intent sms = shadow.getNextStartedActivityForResult().intent;
            assertEquals(channel[1], sms.getComponent().getClassName());
            assertTrue(sms.hasExtra(channel[2]));
            // For the first amount the SMS screen receives 500 as payment_mibi.
            assertEquals(500L, sms.getLongExtra("payment_mibi", 0));
            // When the SMS screen is cancelled with direct purchase set, the recharge screen
            // finishes with RESULT_ABANDON.
            shadow.receiveResult(sms, Activity.RESULT_CANCELED, null);
            assertEquals(BaseRechargeActivity.RESULT_ABANDON, shadow.getResultCode());
            assertTrue(activity.isFinishing());
        }
        // Request 0 is the order from the first pass of the loop, and request 2 is the third
        // channel's order.
        assertTrue(server.requests().get(0).startsWith("recharge/msg/telecom?chargeFee=1000&mobileType=TELCOMMSGPAY&payId=P10"));
        assertTrue(server.requests().get(2).matches("recharge/msg/unicom\\?.*imei=.*mac=.*payId=P10.*"));
    }

    @Test
    public void mobileChannelGoesThroughHuafubaoWhichNeverPays() throws Exception {
        // The mobile carrier's channel is sent to a separate SDK screen instead of the SMS screens
        // above.
        Activity activity = open("CMCC", "MOBILEMSGPAY", false);
        assertEquals("The carrier may charge 0.2 yuan for each message.",
                ((TextView) activity.findViewById(R.id.msg_picker_hint_2_2)).getText().toString());
        click(activity, R.id.button_recharge);
        awaitTask();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult sdk = shadow.getNextStartedActivityForResult();
        assertEquals(5554, sdk.requestCode);
        // A RESULT_OK carrying succ=false still counts as a failure: it shows error 11, and the
        // screen stays open.
        shadow.receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("succ", false));
        assertEquals("Recharge failed (code 11): The SMS payment did not go through.", shownError());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingCarrierClosesAndUnknownChannelIsAnError() throws Exception {
        // With an empty carrier the screen finishes as soon as it starts.
        assertTrue(open("", "TELCOMMSGPAY", false).isFinishing());
        Activity activity = open("CT", "FAXPAY", false);
        click(activity, R.id.button_recharge);
        // An unknown channel fails before any order is made: error code 6 and no requests. No task
        // runs, so no wait is needed.
        assertEquals("Recharge failed (code 6): The SMS payment did not go through.", shownError());
        assertTrue(server.requests().isEmpty());
    }
}
