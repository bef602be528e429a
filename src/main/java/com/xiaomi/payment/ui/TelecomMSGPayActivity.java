/*
 * Builds in code one line telling the user which message to send to which number for the amount,
 * plus an OK button that returns the order id and amount as RESULT_OK. The two getters are the
 * hooks a subclass overrides to take the message and number from another extra.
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

/**
 * Shows the SMS that pays a telecom order and the number to send it to ("sms_message" and
 * "sms_number", or "message_content" and "sender_number"). OK reports the order as submitted.
 */
public class TelecomMSGPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // A missing amount is shown and returned as 0.
        final long denomination = intent.getLongExtra("payment_denomination", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(getString(R.string.mibi_msg_send, getSmsMessage(intent), getSmsNumber(intent),
                PaymentUtils.getSimplePrice(denomination)));
        root.addView(message);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                // The order id is read from the chargeOrderId extra and turned into a String for
                // the result.
                data.putExtra("payment_recharge_id", String.valueOf(intent.getCharSequenceExtra("chargeOrderId")));
                data.putExtra("payment_denomination", denomination);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    protected CharSequence getSmsMessage(Intent intent) {
        // The first key wins; the second is read only when the first is absent, so with neither
        // present the message is null.
        CharSequence message = intent.getCharSequenceExtra("sms_message");
        return message != null ? message : intent.getCharSequenceExtra("message_content");
    }

    protected CharSequence getSmsNumber(Intent intent) {
        // Same fallback as the message: sms_number first, then sender_number.
        CharSequence number = intent.getCharSequenceExtra("sms_number");
        return number != null ? number : intent.getCharSequenceExtra("sender_number");
    }
}
