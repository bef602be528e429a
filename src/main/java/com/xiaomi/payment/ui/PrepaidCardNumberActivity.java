/*
 * Builds in code a title naming the carrier and the card's amount, two text fields and an OK
 * button. The entered number and password are only checked for being non-empty, and the result
 * carries just the denomination.
 */
package com.xiaomi.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;

/**
 * Entry of a prepaid card's number and password. OK with both filled reports the card as
 * submitted.
 */
public class PrepaidCardNumberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing amount is shown and returned as 0.
        final long denomination = getIntent().getLongExtra("payment_denomination", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getString(R.string.mibi_prepaid_card_title, getIntent().getStringExtra("payment_carrier_title"),
                PaymentUtils.getSimplePrice(denomination)));
        root.addView(title);
        final EditText number = new EditText(this);
        number.setHint(R.string.mibi_prepaid_card_number);
        root.addView(number);
        final EditText password = new EditText(this);
        password.setHint(R.string.mibi_prepaid_card_password);
        root.addView(password);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TextUtils.isEmpty is true for null or zero length, so a single space counts as
                // filled. Either field being empty shows the toast and keeps the screen open.
                if (TextUtils.isEmpty(number.getText()) || TextUtils.isEmpty(password.getText())) {
                    Toast.makeText(PrepaidCardNumberActivity.this, R.string.mibi_prepaid_error_card, Toast.LENGTH_SHORT).show();
                    return;
                }
                // RESULT_OK with payment_denomination is what BaseRechargeActivity reads as a
                // submitted payment and passes on to onPayFinished.
                setResult(RESULT_OK, new Intent().putExtra("payment_denomination", denomination));
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
