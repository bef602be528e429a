package com.xiaomi.payment.ui;

import com.tenpay.android.service.TenpayServiceHelper;
import com.xiaomi.payment.R;

/**
 * Pay tool screen for Tenpay, using its installed service when available.
 */
public class TenpayActivity extends PaytoolActivity {

	@Override
	protected String getPaytoolName() {
		return getString(R.string.mibi_paytool_tenpay);
	}

	@Override
	protected boolean isMobileSecurePayExist() {
		// The installed Tenpay service must meet the given version for the app path.
		return new TenpayServiceHelper(this)
				.isTenpayServiceInstalled(9);
	}

	@Override
	protected PaytoolActivity$PaytoolTaskAdapter getPaytoolTaskAdapter() {
		return new TenpayActivity$TenpayTaskAdapter(this, this, getSession(), getTaskManager());
	}

}
