package com.xiaomi.payment.ui;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.stub.BillingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The recharge screens' common test steps: billing stand-in, intents, waiting for a task. */
final class PaymentTestSupport {

    /**
     * The app is pointed at the returned URL through the payment.server.url system property.
     */
    static BillingServer startBilling() throws Exception {
        BillingServer server = new BillingServer();
        System.setProperty("payment.server.url", server.start(0));
        return server;
    }

    static void stopBilling(BillingServer server) {
        server.stop();
        // Cleared so that a later test which starts no server does not inherit the URL of a
        // stopped one.
        System.clearProperty("payment.server.url");
    }

    /** A screen's intent with the signed-in account and the amount grid 10, 50 and 100 yuan. */
    static Intent recharge(Class<? extends Activity> screen) {
        // Amounts are in hundredths of a yuan: 1000 is 10 yuan.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("payment_account", new Account("1001", "com.xiaomi"))
                .putExtra("payment_denominations", new long[] { 1000, 5000, 10000 });
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as a dialog or toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike click, this does not idle. A child whose click posts work needs an idle before its
     * effect can be asserted.
     */
    static void clickChild(Activity activity, int id, int index) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(index).performClick();
    }

    /** Waits until the task behind the showing progress dialog has been handled. */
    static void awaitTask() throws InterruptedException {
        // A progress dialog must already have been shown by the preceding click. If no dialog was
        // ever shown, this is null and the loop throws.
        Dialog progress = ShadowDialog.getLatestDialog();
        // This gives at most 500 tries of 10 ms, about 5 s. On timeout it returns without failing,
        // and the caller's asserts fail instead.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs what the finished task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title and message of the error dialog shown last. */
    static String shownError() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert has been shown, otherwise for example "Recharge failed (code
        // 4): This voucher cannot be used."
        return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /** The line that the result screen opened with this intent shows. */
    static String resultLine(Intent progress) {
        Activity result = Robolectric.buildActivity(ProgressResultActivity.class, progress).setup().get();
        // The line is the first child of the result screen's layout root.
        ViewGroup root = (ViewGroup) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }
}
