package com.evlerio.reader.domain.payment;

import android.content.Intent;

/**
 * The app's payments. Activity results come here so that the payment flow that started a request
 * gets its answer.
 */
public class PaymentManager {
    /**
     * Created when the class loads, so get never returns null.
     */
    private static final PaymentManager instance = new PaymentManager();

    public static PaymentManager get() {
        return instance;
    }

    /**
     * No payment flow of this build starts an activity for a result, so no flow waits for one and
     * the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
