/*
 * Drives the pay tool recharge screens against a local billing server, with installed packages
 * added through the package manager shadow. When the tool's package is missing, or below the
 * version a screen accepts, ordering opens a web payment page for a result and posts a
 * notification, and a submitted page leads to the result screen. With the package installed, the
 * order is sent with isApk=true and ends in an error dialog. Amounts outside 0.01 to 2000 yuan are
 * refused before any request, and without an amount grid the screen offers six defaults.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.payment.ui.PaymentTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.payment.R;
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
public class PaytoolActivityTest {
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
     * Registers a package with the given version code, so the screens see that tool as installed.
     */
    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void alipayOrdersThroughTheWebPageAndRejectsAnAmountOutOfRange() throws Exception {
        Activity activity = Robolectric.buildActivity(AlipayActivity.class, recharge(AlipayActivity.class)).setup().get();

        ((EditText) activity.findViewById(R.id.denomination_edit)).setText("5000");
        // A typed 5000 is above the 2000 yuan limit shown in the toast.
        click(activity, R.id.button_recharge);
        assertEquals("Choose or enter an amount from 0.01 to 2000 yuan", ShadowToast.getTextOfLatestToast());
        // The range check runs before anything reaches the server.
        assertTrue(server.requests().isEmpty());

        clickChild(activity, R.id.denomination, 0);
        click(activity, R.id.button_recharge);
        awaitTask();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult web = shadow.getNextStartedActivityForResult();
        assertEquals(PaytoolWebActivity.class.getName(), web.intent.getComponent().getClassName());
        String orderId = web.intent.getStringExtra("payment_recharge_id");
        // The web page's address ends with the order id the server returned.
        assertTrue(web.intent.getStringExtra("payment_url").endsWith("pay/" + orderId));
        assertNotNull(web.intent.getParcelableExtra("payment_account"));
        // Only the account is passed on to the web page; the amount grid is not.
        assertFalse(web.intent.hasExtra("payment_denominations"));
        // No tool package is installed yet, so the order goes out with isApk=false. The session
        // value varies, so the pattern matches it loosely.
        assertTrue(server.requests().get(0).matches("recharge/alipay\\?chargeFee=1000&isApk=false&session=.*&userId=1001"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ordering posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The web page reports the order as submitted: the result screen follows, and nothing is paid.
        shadow.receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("payment_recharge_id", orderId)
                .putExtra("payment_denomination", 1000L));
        Intent progress = shadow.getNextStartedActivity();
        assertEquals(ProgressResultActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(1, progress.getIntExtra("payment_status", 0));
        assertEquals(orderId, progress.getStringExtra("payment_recharge_id"));
        // The result line starts with the order id and the 10 yuan of the first amount.
        assertTrue(resultLine(progress).startsWith("Order " + orderId + ": 10 yuan for "));
    }

    @Test
    public void alipayWithoutAmountsOffersTheDefaultOnes() throws Exception {
        Intent intent = recharge(AlipayActivity.class);
        // Without the grid, the screen falls back to its default amounts.
        intent.removeExtra("payment_denominations");
        Activity activity = Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.denomination)).getChildCount());
        // The sixth default is sent as 200000, which is 2000 yuan at the grid's scale and the top
        // of the allowed range.
        clickChild(activity, R.id.denomination, 5);
        click(activity, R.id.button_recharge);
        awaitTask();
        assertTrue(server.requests().get(0).startsWith("recharge/alipay?chargeFee=200000&"));
    }

    @Test
    public void installedPayToolsAnswerUnpaid() throws Exception {
        // With the package installed, the order goes to the installed tool. Here that ends in
        // error 11, and nothing is started.
        install("com.alipay.android.app", 1);
        Activity alipay = Robolectric.buildActivity(AlipayActivity.class, recharge(AlipayActivity.class)).setup().get();
        clickChild(alipay, R.id.denomination, 1);
        click(alipay, R.id.button_recharge);
        awaitTask();
        assertEquals("Recharge failed (code 11): Alipay did not complete the payment.", shownError());
        assertTrue(server.requests().get(0).contains("isApk=true"));
        assertNull(shadowOf(alipay).getNextStartedActivity());

        // Tenpay below version 9 counts as not installed, so the web page is used.
        install("com.tenpay.android.service", 8);
        Activity tenpay = Robolectric.buildActivity(TenpayActivity.class, recharge(TenpayActivity.class)).setup().get();
        clickChild(tenpay, R.id.denomination, 0);
        click(tenpay, R.id.button_recharge);
        awaitTask();
        assertEquals(PaytoolWebActivity.class.getName(), shadowOf(tenpay).getNextStartedActivity().getComponent().getClassName());

        // Version 9 is accepted, so the same screen now uses the installed tool and fails the same
        // way. The button is clicked again without rebuilding the screen.
        install("com.tenpay.android.service", 9);
        click(tenpay, R.id.button_recharge);
        awaitTask();
        assertEquals("Recharge failed (code 11): Tenpay did not complete the payment.", shownError());
    }
}
