package com.xiaomi.payment.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.payment.R;
import com.xiaomi.payment.alipay.ResultChecker;

/**
 * Handler that receives the payment result string and maps it to a finished payment or an error,
 * keyed by the order it was created for.
 */
class AlipayActivity$AlipayTaskAdapter$AlipayCallback extends Handler {
    final AlipayActivity$AlipayTaskAdapter adapter;
    private String mChargeOrderId;
    private long mDenomination;

    public AlipayActivity$AlipayTaskAdapter$AlipayCallback(AlipayActivity$AlipayTaskAdapter adapter,
            String chargeOrderId, long denomination) {
        this.adapter = adapter;
        mChargeOrderId = chargeOrderId;
        mDenomination = denomination;
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive after the activity started finishing are dropped so no dialog or new
        // screen is shown on a dying activity.
        if (adapter.activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            // 1 matches the message code passed to pay() when this handler was created.
            case 1:
                String strRet = (String) msg.obj;
                // Any parse failure, including a missing marker or a null result, falls through to
                // the same error as a rejected payment.
                try {
                    int imemoStart = strRet.indexOf("resultStatus=");
                    imemoStart += "resultStatus=".length();
                    // If ";memo=" is absent, indexOf returns -1 and substring throws, which the
                    // catch turns into an error.
                    int imemoEnd = strRet.indexOf(";memo=");
                    String resultStatus = strRet.substring(imemoStart, imemoEnd);
                    ResultChecker resultChecker = new ResultChecker(strRet);
                    String success = resultChecker.getSuccess();
                    // Success needs both the "{9000}" status and a "true" success flag; either
                    // alone is reported as an error.
                    if (TextUtils.equals(resultStatus, "{9000}") && TextUtils.equals(success, "true")) {
                        adapter.activity.onPayFinished(mChargeOrderId, mDenomination);
                    } else {
                        adapter.activity.showError(
                                adapter.activity.getString(R.string.mibi_paytool_error_msp, adapter.activity.mPaytool),
                                11);
                    }
                } catch (Exception e) {
                    adapter.activity.showError(
                            adapter.activity.getString(R.string.mibi_paytool_error_msp, adapter.activity.mPaytool),
                            11);
                }
                break;
            default:
                break;
        }
    }
}
