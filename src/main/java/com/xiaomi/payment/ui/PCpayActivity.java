/*
 * Shows the signed-in account id and one recharge button; tapping the button returns
 * RESULT_UNCERTAIN to the caller and closes the screen.
 */
package com.xiaomi.payment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.payment.R;

public class PCpayActivity extends BaseRechargeMethodActivity {
    private TextView mAccountName;
    protected Button mRechargeButton;
    private View.OnClickListener mRechargeButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // No payment is confirmed on this screen, hence the uncertain result.
            setResult(RESULT_UNCERTAIN);
            finish();
        }
    };

    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        setContentView(R.layout.mibi_pcpay);

        mAccountName = ((TextView) findViewById(R.id.account_name));
        mRechargeButton = ((Button) findViewById(R.id.button_recharge));
        mRechargeButton.setOnClickListener(mRechargeButtonClickListener);

        setContentLinkInfo();
    }

    protected void onStart() {
        super.onStart();
        // Set in onStart rather than handleCreate, so the account id is refreshed each time the
        // screen becomes visible.
        mAccountName.setText(getResources().getString(R.string.mibi_account_detail, new Object[] { mSession.getUserId() }));
    }

    protected void handleQuickMode() {
        super.handleQuickMode();
        // Quick mode only changes the button label; the click behavior stays the same.
        mRechargeButton.setText(R.string.mibi_btn_recharge_success_quick);
    }

    protected String getName() {
        return getParentName();
    }

    protected String getParentName() {
        return getRechargeName();
    }
}
