// Stand-in for the Alipay secure-pay client. There is no Alipay here, so no order is ever paid:
// every payment answers "not paid" to the caller's handler.
package com.xiaomi.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

    public boolean pay(String order, Handler callback, int what, Activity activity) {
        Message message = callback.obtainMessage(what, "resultStatus={6001};memo={unpaid};result={}");
        callback.sendMessage(message);
        return true;
    }
}
