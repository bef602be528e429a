/*
 * Drives the prepaid card screen. Carriers with their face values arrive as a parcelable list, the
 * first carrier is preselected, and its values fill the amount grid. Next needs a face value to be
 * chosen. Once a carrier and a value are chosen, Next opens the card number screen with both, and
 * that screen's OK result with the amount opens the result screen, which waits for payment.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.payment.ui.PaymentTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.task.RechargeTypeTask.Result.CardPayRechargeItem.SingleCarrierInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrepaidCardTypeActivityTest {

    /**
     * Builds one carrier entry. Its values are on the same scale as the amount grid, so 2000 is 20
     * yuan.
     */
    private static SingleCarrierInfo carrier(String name, String title, Long... values) {
        SingleCarrierInfo info = new SingleCarrierInfo();
        info.name = name;
        info.title = title;
        info.values = new ArrayList<Long>(Arrays.asList(values));
        return info;
    }

    @Test
    public void carrierAndFaceValueLeadToTheCardNumberThenToTheResult() {
        ArrayList<SingleCarrierInfo> carriers = new ArrayList<SingleCarrierInfo>(Arrays.asList(
                carrier("SZX", "China Mobile", 1000L, 3000L), carrier("UNICOM", "China Unicom", 2000L)));
        Activity activity = Robolectric.buildActivity(PrepaidCardTypeActivity.class,
                recharge(PrepaidCardTypeActivity.class).putParcelableArrayListExtra("payment_cardpay_datas", carriers)).setup().get();
        assertTrue(((ViewGroup) activity.findViewById(R.id.carrier)).getChildAt(0).isSelected());
        // The first carrier has two face values, so there are two amount buttons.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.denomination)).getChildCount());

        click(activity, R.id.button_next);
        // No face value is chosen yet, so Next only shows a toast.
        assertEquals("Choose the card's face value", ShadowToast.getTextOfLatestToast());

        // Switching to the second carrier replaces the grid with its single value, 2000, which is
        // then picked.
        clickChild(activity, R.id.carrier, 1);
        clickChild(activity, R.id.denomination, 0);
        assertEquals("Face value 20 yuan: it must match your card",
                ((TextView) activity.findViewById(R.id.prepaid_hint)).getText().toString());
        click(activity, R.id.button_next);
        ShadowActivity shadow = shadowOf(activity);
        Intent number = shadow.getNextStartedActivity();
        assertEquals(PrepaidCardNumberActivity.class.getName(), number.getComponent().getClassName());
        assertEquals("UNICOM", number.getStringExtra("payment_carrier"));
        assertEquals(2000L, number.getLongExtra("payment_denomination", 0));

        shadow.receiveResult(number, Activity.RESULT_OK, new Intent().putExtra("payment_denomination", 2000L));
        Intent progress = shadow.getNextStartedActivity();
        assertEquals(5, progress.getIntExtra("payment_status", 0));
        // The result screen receives the same 2000 as payment_mibi.
        assertEquals(2000L, progress.getLongExtra("payment_mibi", 0));
        // The line shows 2000 as both 20 yuan and 20 Mibi.
        assertEquals("20 yuan for 20 Mibi. Waiting for the payment result.", resultLine(progress));
    }
}
