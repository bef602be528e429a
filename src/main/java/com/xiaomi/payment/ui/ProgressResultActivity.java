/*
 * Builds a text from the intent's order id, amount and Mibi amount, and appends the card's bank
 * and tail number when a BankCard is passed. It shows the text with an OK button that just closes
 * the screen.
 */
package com.xiaomi.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.model.BankCard;

/**
 * Shows a submitted recharge ("payment_status" 1 submitted, 4 by bank card, 5 by prepaid card)
 * while its payment result is pending. Nothing here confirms a payment, so it always answers
 * RESULT_CANCELED.
 */
public class ProgressResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String orderId = intent.getStringExtra("payment_recharge_id");
        // Amounts missing from the intent show as 0 after formatting.
        String denomination = PaymentUtils.getSimplePrice(intent.getLongExtra("payment_denomination", 0));
        String mibi = PaymentUtils.getSimplePrice(intent.getLongExtra("payment_mibi", 0));
        // Without an order id, a different string is used that takes only the two amounts.
        String text = orderId == null ? getString(R.string.mibi_progress_result_no_order, denomination, mibi)
                : getString(R.string.mibi_progress_result, orderId, denomination, mibi);
        // getSerializableExtra returns null when the extra is absent, so the card line is skipped.
        // Any other type stored under this key fails the cast.
        BankCard card = (BankCard) intent.getSerializableExtra("payment_card");
        if (card != null) {
            text += "\n" + getString(R.string.mibi_bankcard_title, card.mBankName, card.mTailNum);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(text);
        root.addView(message);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
