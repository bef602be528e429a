/*
 * Lets the user type or scan a recharge voucher code and submit it through VoucherTaskAdapter.
 * handleIntent reads the allowed code lengths from the launching intent. handleCreate wires the
 * edit field, the recharge button and, only when a camera exists, a scan button that opens
 * CaptureActivity for a result. onActivityResult copies a scanned code back into the edit field,
 * and the recharge button checks the cleaned code's length before handing it to the adapter.
 */
package com.xiaomi.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.camera.CameraIntentData;
import com.xiaomi.payment.data.FormatterUtils;
import com.xiaomi.payment.data.PaymentUtils;

import java.util.ArrayList;
import java.util.Map;

public class VoucherActivity extends BaseRechargeMethodActivity {
    /**
     * Both bounds default to 16, so without intent extras only codes of exactly 16 characters pass
     * the check.
     */
    private static long DEFAULT_MIN_LENGTH = 16L;
    private static long DEFAULT_MAX_LENGTH = 16L;
    static int REQUEST_CODE_VOUCHER = 31;
    VoucherTaskAdapter mAdapter;
    private View.OnClickListener mCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String prompt = VoucherActivity.this.getResources().getString(R.string.mibi_scan_prompt_voucher);
            Intent scanIntent = new Intent(VoucherActivity.this, CaptureActivity.class);
            scanIntent.putExtra("payment_session", VoucherActivity.this.mSession.getUuid());
            scanIntent.putExtra("payment_account", VoucherActivity.this.mSession.getAccount());
            ArrayList<CameraIntentData> intentData = new ArrayList<CameraIntentData>();
            // The scanner gets the edit field's id, the prompt and the permitted lengths;
            // onActivityResult later looks the scanned value up under that same id.
            intentData.add(new CameraIntentData(R.id.voucher_edit, prompt, mLengthRange));
            scanIntent.putParcelableArrayListExtra("camera_data_list", intentData);
            VoucherActivity.this.startActivityForResult(scanIntent, REQUEST_CODE_VOUCHER);
        }
    };
    private ImageView mCameraButton;
    /**
     * Every length from mMinLength to mMaxLength inclusive, as Integers; for example, bounds 14
     * and 16 give [14, 15, 16].
     */
    ArrayList mLengthRange;
    long mMaxLength;
    long mMinLength;
    Button mRechargeButton;
    EditText mVoucherEdit;
    private View.OnClickListener mRechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> event = Maps.newHashMap();
            event.put("type", "click");
            event.put("name", "recharge");
            event.put("parent", VoucherActivity.this.getParentName());
            VoucherActivity.this.mSession.trackEvent(event);

            // The trimmed text is passed through FormatterUtils.clean with the same type set on
            // the field in handleCreate, and the length check measures that result.
            String voucher = FormatterUtils.clean(mVoucherEdit.getText().toString().trim(), FormatterUtils.FormatterType.TYPE_NORMAL);
            // Bounds are inclusive: with the defaults, a 15- or 17-character code shows the error
            // toast and nothing is sent.
            if (TextUtils.isEmpty(voucher) || voucher.length() < mMinLength || voucher.length() > mMaxLength) {
                Toast.makeText(VoucherActivity.this.getApplicationContext(), R.string.mibi_voucher_error_password, Toast.LENGTH_SHORT).show();
            } else {
                mAdapter.start(voucher);
            }
        }
    };

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        setContentView(R.layout.mibi_voucher);
        mVoucherEdit = (EditText) findViewById(R.id.voucher_edit);
        FormatterUtils.setFormatter(mVoucherEdit, FormatterUtils.FormatterType.TYPE_NORMAL);

        mRechargeButton = (Button) findViewById(R.id.button_recharge);
        mRechargeButton.setOnClickListener(this.mRechargeClickListener);

        mCameraButton = (ImageView) findViewById(R.id.camera_btn);
        // INVISIBLE keeps the button's space in the layout, and with no listener attached,
        // scanning cannot start.
        if (PaymentUtils.hasCamera(this)) {
            mCameraButton.setVisibility(View.VISIBLE);
            mCameraButton.setOnClickListener(this.mCameraClickListener);
        } else {
            mCameraButton.setVisibility(View.INVISIBLE);
        }
        setContentLinkInfo();
        mAdapter = new VoucherTaskAdapter(this, this, getSession(), getTaskManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 32 leaves the field untouched; the request code is not
        // compared.
        if (32 == resultCode) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The key is the edit field's resource id as a string, matching CameraIntentData;
                // an empty value leaves the field unchanged.
                String voucher = bundle.getString(Integer.toString(R.id.voucher_edit));
                if (!TextUtils.isEmpty(voucher)) {
                    mVoucherEdit.setText(voucher);
                }
            }
        }
    }

    @Override
    protected boolean handleIntent() {
        Intent intent = getIntent();
        mMinLength = intent.getLongExtra("payment_min_length", DEFAULT_MIN_LENGTH);
        mMaxLength = intent.getLongExtra("payment_max_length", DEFAULT_MAX_LENGTH);
        mLengthRange = new ArrayList();
        // Each value is cast to int; if the minimum exceeds the maximum, the list stays empty.
        for (long i = mMinLength; i <= mMaxLength; ++i) {
            mLengthRange.add(new Integer((int) i));
        }
        return super.handleIntent();
    }

    @Override
    protected String getName() {
        // The screen reports its parent's name, the recharge name, so events from here and from
        // the adapter share it.
        return getParentName();
    }

    @Override
    protected String getParentName() {
        return getRechargeName();
    }
}
