package com.xiaomi.payment.ui;

import android.content.Intent;

import com.xiaomi.payment.task.UnicomMSGPayTask;

/**
 * The SMS screen of a Unicom order, whose message and number come in "unicom_msg_pay_content".
 */
public class UnicomMSGPayActivity extends TelecomMSGPayActivity {

    @Override
    protected CharSequence getSmsMessage(Intent intent) {
        // The parcelable must be present, since its fields are read directly. It carries both the
        // message and the number.
        UnicomMSGPayTask.Result content = intent.getParcelableExtra("unicom_msg_pay_content");
        return content.mSMSMessage;
    }

    @Override
    protected CharSequence getSmsNumber(Intent intent) {
        // The same parcelable supplies the number, so both reads need the extra.
        UnicomMSGPayTask.Result content = intent.getParcelableExtra("unicom_msg_pay_content");
        return content.mSMSNumber;
    }
}
