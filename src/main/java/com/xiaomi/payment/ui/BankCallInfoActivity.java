/*
 * Builds a screen in code that shows the recharge amount and takes a card number in a digits-only
 * field. On OK it checks the number's length against bounds from the intent before returning the
 * amount to the caller.
 */
package com.xiaomi.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;

/**
 * Entry of a new bank card for a recharge. OK with a card number of an allowed length reports the
 * recharge as submitted.
 */
public class BankCallInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing amount is shown and returned as 0.
        final long denomination = intent.getLongExtra("payment_denomination", 0);
        // The length bounds default to 15 and 19 digits when the caller supplies none.
        final long minLength = intent.getLongExtra("payment_min_length", 15);
        final long maxLength = intent.getLongExtra("payment_max_length", 19);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView amount = new TextView(this);
        amount.setText(getString(R.string.mibi_recharge_denomination, PaymentUtils.getSimplePrice(denomination)));
        root.addView(amount);
        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setHint(R.string.mibi_bankcall_card_number);
        root.addView(number);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int length = number.getText().length();
                // Both bounds are inclusive: with the defaults, a 15- or 19-digit number passes,
                // while 14 or 20 digits shows the toast and keeps the screen open.
                if (length < minLength || length > maxLength) {
                    Toast.makeText(BankCallInfoActivity.this, getString(R.string.mibi_bankcall_error_card_number,
                            minLength, maxLength), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the denomination goes back. BaseRechargeActivity treats a RESULT_OK
                // carrying payment_denomination as a submitted payment.
                setResult(RESULT_OK, new Intent().putExtra("payment_denomination", denomination));
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
