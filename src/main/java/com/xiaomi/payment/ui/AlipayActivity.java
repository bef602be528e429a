package com.xiaomi.payment.ui;

import com.xiaomi.payment.R;
import com.xiaomi.payment.alipay.MobileSecurePayHelper;

/**
 * Alipay payment screen; detection of the secure pay service and the task adapter are supplied
 * here for the shared paytool flow.
 */
public class AlipayActivity extends PaytoolActivity {

    @Override
    protected String getPaytoolName() {
        return getString(R.string.mibi_paytool_alipay);
    }

    @Override
    protected boolean isMobileSecurePayExist() {
        MobileSecurePayHelper helper = new MobileSecurePayHelper(AlipayActivity.this);
        return helper.detectMobile_sp();
    }

    @Override
    protected PaytoolActivity$PaytoolTaskAdapter getPaytoolTaskAdapter() {
        return new AlipayActivity$AlipayTaskAdapter(this, this, getSession(), getTaskManager());
    }

}
