package com.xiaomi.payment;

import android.content.Context;

import com.xiaomi.payment.data.Client;

/**
 * Start-up of the payment library, called once by the application.
 */
public class PaymentApp {

    /**
     * Only the application context is passed on, never the caller's own context.
     */
    public static void init(Context context) {
        Client.init(context.getApplicationContext());
    }
}
