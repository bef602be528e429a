package com.xiaomi.payment.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.payment.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Receives the Tenpay service's pay result and maps it to finish or error.
 */
class TenpayActivity$TenpayTaskAdapter$TenpayCallback extends Handler {

    final TenpayActivity$TenpayTaskAdapter adapter;

    private String mChargeOrderId;
    private long mDenomination;

    public TenpayActivity$TenpayTaskAdapter$TenpayCallback(TenpayActivity$TenpayTaskAdapter adapter,
            String chargeOrderId, long denomination) {
        this.adapter = adapter;
        this.mChargeOrderId = chargeOrderId;
        this.mDenomination = denomination;
    }

    @Override
    public void handleMessage(Message message) {
        // Drops results arriving after the screen is closing, so no UI is touched on a dying
        // activity.
        if (adapter.activity.isFinishing())
            return;
        switch (message.what) {
        // 100 matches the request code passed to helper.pay in the adapter.
        case 100:
            String payResult = (String) message.obj;

            try {
                String statusCode = null;
                String result = null;
                JSONObject jsonPayResult = new JSONObject(payResult);
                if (jsonPayResult != null) {
                    statusCode = jsonPayResult.getString("statusCode");
                    jsonPayResult.getString("info");
                    result = jsonPayResult.getString("result");
                }
                result = getPayResult(result);

                // Success needs both statusCode "0" and the pay_result value "0" in the decoded
                // result.
                if (TextUtils.equals(statusCode, "0") && TextUtils.equals(result, "0")) {
                    adapter.activity.onPayFinished(mChargeOrderId, mDenomination);
                } else {
                    adapter.activity.showError(adapter.activity.getString(
                            R.string.mibi_paytool_error_msp, adapter.activity.mPaytool),
                            11);
                }
            } catch (Exception e) {
                adapter.activity.showError(adapter.activity.getString(
                        R.string.mibi_paytool_error_msp, adapter.activity.mPaytool),
                        11);
            }
            break;
        }
    }

    /**
     * The result is URL-decoded and split like a query string; for example "a=1&pay_result=0"
     * gives "0".
     */
    private String getPayResult(String result)
            throws UnsupportedEncodingException {

        String pay_result = "";
        if (!TextUtils.isEmpty(result)) {
            String decodeUtf8 = URLDecoder.decode(result, "UTF-8");

            String[] split = decodeUtf8.split("&");
            String[] keyvalue;
            for (int i = 0; i < split.length; ++i) {
                keyvalue = split[i].split("=");
                if (TextUtils.equals(keyvalue[0], "pay_result")) {
                    // A "pay_result" pair with no value throws here and becomes the pay error.
                    pay_result = keyvalue[1];
                    break;
                }
            }
        }
        return pay_result;
    }

}
