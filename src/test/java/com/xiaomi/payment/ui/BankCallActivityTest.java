/*
 * Drives the bank card recharge screen against a local billing server that is started before each
 * test and stopped after it. A new card goes through the card entry screen, which checks the
 * number length and returns the chosen amount. A card saved in the account's user storage is
 * listed and preselected, and ordering with it sends the amount and card id to the server and
 * opens the result screen. A saved card with an empty id ends in error code 4 and no next screen.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.payment.ui.PaymentTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.model.BankCard;
import com.xiaomi.payment.stub.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankCallActivityTest {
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
     * Writes the card into the user storage of account 1001, the account recharge() puts on the
     * intent. apply() updates the in-memory preferences at once, so the next screen built sees the
     * card.
     */
    private static void saveCard(String id) {
        new Session(RuntimeEnvironment.getApplication(), new Account("1001", "com.xiaomi"), "s").getUserStorage().edit()
                .putString("bank_card_id", id).putString("bank_card_name", "ICBC").putString("bank_card_tail", "1234").apply();
    }

    @Test
    public void newCardIsEnteredAndSavedCardIsOrdered() throws Exception {
        Activity activity = Robolectric.buildActivity(BankCallActivity.class, recharge(BankCallActivity.class)).setup().get();
        // Picks the first amount, 1000, which is 10 yuan in the grid of 10, 50 and 100 yuan.
        clickChild(activity, R.id.denomination, 0);
        click(activity, R.id.button_recharge);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(BankCallInfoActivity.class.getName(), info.getComponent().getClassName());
        // The entry screen is told that 19 is the longest card number it may take.
        assertEquals(19L, info.getLongExtra("payment_max_length", 0));

        // The card entry screen takes only a number of an allowed length.
        Activity entry = Robolectric.buildActivity(BankCallInfoActivity.class, info).setup().get();
        // The form is read by child index: child 1 is the number field and child 2 is the confirm
        // button.
        ViewGroup form = (ViewGroup) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("62220212");
        form.getChildAt(2).performClick();
        // Eight digits is under the 15-digit minimum, so a toast is shown and no result is set.
        assertEquals("The card number must have 15 to 19 digits", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getChildAt(1)).setText("6222021234567890");
        form.getChildAt(2).performClick();
        // A 16-digit number passes, and the result carries back the 1000 chosen earlier.
        assertEquals(1000L, shadowOf(entry).getResultIntent().getLongExtra("payment_denomination", 0));

        saveCard("B1");
        activity = Robolectric.buildActivity(BankCallActivity.class, recharge(BankCallActivity.class)).setup().get();
        LinearLayout cards = activity.findViewById(R.id.recent_card_container);
        // The container holds two children, and the saved card comes first, already selected.
        assertEquals(2, cards.getChildCount());
        assertTrue(cards.getChildAt(0).isSelected());
        clickChild(activity, R.id.denomination, 1);
        click(activity, R.id.button_recharge);
        // The order runs as a task behind a progress dialog, so the next screen starts only after
        // the task finishes.
        awaitTask();
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressResultActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(4, progress.getIntExtra("payment_status", 0));
        assertEquals("1234", ((BankCard) progress.getSerializableExtra("payment_card")).mTailNum);
        // The second amount in the grid, 5000, is what the request sends as chargeFee, together
        // with the saved card's id.
        assertTrue(server.requests().get(0).contains("chargeFee=5000&"));
        assertTrue(server.requests().get(0).contains("userBankId=B1"));
    }

    @Test
    public void refusedCardIsShownWithCodeFour() throws Exception {
        // A card with an empty id is still saved, but the order made with it ends in error code 4.
        saveCard("");
        Activity activity = Robolectric.buildActivity(BankCallActivity.class, recharge(BankCallActivity.class)).setup().get();
        clickChild(activity, R.id.denomination, 0);
        click(activity, R.id.button_recharge);
        awaitTask();
        assertEquals("Recharge failed (code 4): No bank card is bound to this account.", shownError());
        // After the refusal, no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
