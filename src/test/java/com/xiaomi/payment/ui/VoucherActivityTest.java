package com.xiaomi.payment.ui;

import static com.xiaomi.payment.ui.PaymentTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.payment.R;
import com.xiaomi.payment.camera.CameraIntentData;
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
public class VoucherActivityTest {
    /**
     * Set in setUp and stopped in tearDown; the tests read its recorded requests to see what
     * reached the server.
     */
    private BillingServer server;

    @Before
    public void setUp() throws Exception {
        server = startBilling();
    }

    @After
    public void tearDown() {
        stopBilling(server);
    }

    @Test
    public void codeOfWrongLengthIsRefusedAndTheServerRefusesTheVoucher() throws Exception {
        Activity activity = Robolectric.buildActivity(VoucherActivity.class, recharge(VoucherActivity.class)).setup().get();
        // This test does not set the camera feature (the second test does), and here the scan
        // button is expected to be invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_btn).getVisibility());
        EditText code = activity.findViewById(R.id.voucher_edit);
        // Eight digits are too short, so the activity must refuse them itself: a toast appears and
        // the empty request list proves nothing was sent.
        code.setText("12345678");
        click(activity, R.id.button_recharge);
        assertEquals("The voucher code has the wrong length", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        // The field regroups sixteen digits into four blocks of four with spaces, but the request
        // must carry them without spaces, as voucherCode=1234567812345678.
        code.setText("1234567812345678");
        assertEquals("1234 5678 1234 5678", code.getText().toString());
        click(activity, R.id.button_recharge);
        // Waits for the recharge task, so the server's reply has been handled before the shown
        // error is read.
        awaitTask();
        assertEquals("Recharge failed (code 4): This voucher cannot be used.", shownError());
        // Index 0 is this voucher request, because the refused eight-digit attempt sent nothing.
        assertTrue(server.requests().get(0).contains("voucherCode=1234567812345678"));
    }

    @Test
    public void scannerFillsTheCode() {
        // Makes the device report a camera, so the activity offers the scan button that is clicked
        // below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Activity activity = Robolectric.buildActivity(VoucherActivity.class, recharge(VoucherActivity.class)).setup().get();
        click(activity, R.id.camera_btn);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        // The scan is started for a result with request code 31, and its intent lists one
        // CameraIntentData for the voucher field.
        assertEquals(31, scan.requestCode);
        CameraIntentData data = scan.intent.<CameraIntentData>getParcelableArrayListExtra("camera_data_list").get(0);
        assertEquals(R.id.voucher_edit, data.getViewId());
        // The scanner is asked for codes of length 16, the same length the typed-code check
        // accepts.
        assertEquals(16, (int) data.getLengths().get(0));

        // Answers with result code 32 and an extra keyed by the field's id as a decimal string;
        // the scanned digits must come out grouped the same way as typed ones.
        shadow.receiveResult(scan.intent, 32, new Intent().putExtra(Integer.toString(R.id.voucher_edit), "8765432187654321"));
        assertEquals("8765 4321 8765 4321", ((EditText) activity.findViewById(R.id.voucher_edit)).getText().toString());
    }
}
