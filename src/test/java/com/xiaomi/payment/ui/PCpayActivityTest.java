/*
 * Checks the screen for paying elsewhere. It shows the signed-in account, and its recharge button
 * closes it with an uncertain result. Without an account extra the screen finishes during create
 * with RESULT_CANCELED.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.payment.ui.PaymentTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.payment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCpayActivityTest {

    @Test
    public void paidElsewhereAnswersUncertainAndNoAccountCloses() {
        Activity activity = Robolectric.buildActivity(PCpayActivity.class, recharge(PCpayActivity.class)).setup().get();
        assertEquals("Account: 1001", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        click(activity, R.id.button_recharge);
        assertEquals(BaseRechargeActivity.RESULT_UNCERTAIN, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // create() alone is enough here, because the screen finishes before it would resume.
        Activity signedOut = Robolectric.buildActivity(PCpayActivity.class,
                new Intent(activity, PCpayActivity.class)).create().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signedOut).getResultCode());
    }
}
