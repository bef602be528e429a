/*
 * Runs the recharge payment for the ALIPAY paytool on top of PaytoolActivity: the activity
 * supplies the tool's display name, asks MobileSecurePayHelper whether the payer is present, and
 * builds an AlipayTaskAdapter. When the base adapter has an order string, startPaytoolMSP hands it
 * to MobileSecurePayer together with an AlipayCallback Handler that holds the charge order id and
 * amount. The payer's result later arrives on that Handler as a Message. The callback parses the
 * status from it and either finishes the payment on the activity or shows one shared error.
 */
package com.xiaomi.payment.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.payment.R;
import com.xiaomi.payment.alipay.MobileSecurePayHelper;
import com.xiaomi.payment.alipay.MobileSecurePayer;
import com.xiaomi.payment.alipay.ResultChecker;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.PaytoolTask;

public class AlipayActivity extends PaytoolActivity {

    @Override
    protected String getPaytoolName() {
        return getString(R.string.mibi_paytool_alipay);
    }

    @Override
    protected boolean isMobileSecurePayExist() {
        return new MobileSecurePayHelper(AlipayActivity.this).detectMobile_sp();
    }

    @Override
    protected PaytoolActivity.PaytoolTaskAdapter getPaytoolTaskAdapter() {
        // The activity is passed twice, once typed so the adapter and its callback can reach
        // AlipayActivity methods, and once as the Context the base adapter needs.
        return new AlipayTaskAdapter(this, this, getSession(), getTaskManager());
    }

    public static class AlipayTaskAdapter extends PaytoolActivity.PaytoolTaskAdapter {
        /**
         * Kept so the callback can reach the activity's isFinishing, onPayFinished, showError and
         * mPaytool.
         */
        final AlipayActivity activity;

        public AlipayTaskAdapter(AlipayActivity activity,
                Context context, Session session, TaskManager taskManager) {
            super(activity, context, session, taskManager, PaytoolTask.Paytool.ALIPAY);
            this.activity = activity;
        }

        @Override
        protected boolean startPaytoolMSP(String orderString, String chargeOrderId, long denomination) {
            boolean isOK = false;
            try {
                MobileSecurePayer alipay = new MobileSecurePayer();
                // isOK is whatever pay returns, and an exception from building or calling the
                // payer leaves it false. The order id and amount are captured in the callback now,
                // because the result only arrives later on the Handler.
                isOK = alipay.pay(orderString,
                        new AlipayCallback(this, chargeOrderId, denomination), 1,
                        activity);
            } catch (Exception e) {
                // a failed start is reported through the false return value
            }
            return isOK;
        }

        /**
         * Handler that gets the payer's result; it holds everything needed to finish the order, so
         * nothing has to be looked up when the message comes.
         */
        static class AlipayCallback extends Handler {
            final AlipayTaskAdapter adapter;
            private String mChargeOrderId;
            private long mDenomination;

            public AlipayCallback(AlipayTaskAdapter adapter,
                    String chargeOrderId, long denomination) {
                this.adapter = adapter;
                mChargeOrderId = chargeOrderId;
                mDenomination = denomination;
            }

            @Override
            public void handleMessage(Message msg) {
                // Drops the result once the activity is finishing, so no success or error is shown
                // on a closing screen.
                if (adapter.activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {
                    // Only messages with what 1 are handled here; any other what is ignored.
                    case 1:
                        String strRet = (String) msg.obj;
                        try {
                            // Takes the text between the two markers: for
                            // "resultStatus={9000};memo={}" the start is 0 + 13 = 13, the end is
                            // 19, and resultStatus becomes "{9000}".
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += "resultStatus=".length();
                            int imemoEnd = strRet.indexOf(";memo=");
                            String resultStatus = strRet.substring(imemoStart, imemoEnd);
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            String success = resultChecker.getSuccess();
                            // Success needs both checks: the status text must equal {9000}
                            // exactly, braces included, and ResultChecker must report "true";
                            // anything else shows error code 11.
                            if (TextUtils.equals(resultStatus, "{9000}") && TextUtils.equals(success, "true")) {
                                adapter.activity.onPayFinished(mChargeOrderId, mDenomination);
                            } else {
                                adapter.activity.showError(
                                        adapter.activity.getString(R.string.mibi_paytool_error_msp, adapter.activity.mPaytool),
                                        11);
                            }
                        } catch (Exception e) {
                            // A null obj, a missing ";memo=" (an end index of -1 makes substring
                            // throw) or a failure inside ResultChecker ends here and shows the
                            // same error as a rejected payment.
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
    }
}
