// Stand-in for the Huafubao (China Mobile phone bill) carrier SDK. It checks the order request and
// opens its payment screen for request code 5554; that screen never takes a payment.
package com.dallanex.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Map;

public class Huafubao {
    public static final int REQUEST_CODE = 5554;
    public static final int ERROR_MISSING_FIELD = 1;
    private static final String[] REQUIRED = { "merId", "goodsId", "orderId", "merDate", "amount" };

    private final Activity mActivity;
    private final HuafubaoListener mListener;

    public Huafubao(Activity activity, HuafubaoListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setRequest(Map request, boolean showProgress) {
        for (String key : REQUIRED) {
            if (TextUtils.isEmpty((CharSequence) request.get(key))) {
                String message = "missing " + key;
                if (!mListener.onError(ERROR_MISSING_FIELD, message)) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        Intent intent = new Intent(mActivity, HuafubaoPayActivity.class);
        intent.putExtra("orderId", (String) request.get("orderId"));
        intent.putExtra("amount", (String) request.get("amount"));
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
