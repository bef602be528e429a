package com.xiaomi.payment.ui;

import android.os.Bundle;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;

import java.util.Map;

/**
 * Base for recharge screens that hand the chosen amount to an external pay tool, either its
 * installed app or a web page.
 */
public abstract class PaytoolActivity extends BaseRechargeGridActivity {
	protected String mPaytool;
	private PaytoolActivity$PaytoolTaskAdapter mAdapter;

	@Override
	protected void handleCreate(Bundle savedInstanceState) {
		super.handleCreate(savedInstanceState);
		// Read before the adapter is built so the progress and error messages can name the pay
		// tool.
		mPaytool = getPaytoolName();
		setContentLinkInfo();
		
		// The adapter is created after the base setup, so subclasses may rely on session and task
		// manager being ready.
		mAdapter = getPaytoolTaskAdapter();
	}

	@Override
	protected int getContentRes() {
		return R.layout.mibi_paytool;
	}

	@Override
	protected void onStartRecharge(long denomination) {
		// The adapter takes the app path only when the pay tool's app is installed; otherwise it
		// falls back to the web page.
		if (isMobileSecurePayExist()) {
			mAdapter.start(denomination, true);
		} else {
			mAdapter.start(denomination, false);
		}
	}

	@Override
	protected void handleQuickMode() {
		super.handleQuickMode();
		// Quick mode skips the user's tap and starts the recharge at once.
		mRechargeButton.performClick();
	}

	@Override
	protected void onTrackRechargeClicked() {
		Map<String, String> data = Maps.newHashMap();
		data.put("type", "click");
		data.put("name", "recharge");
		data.put("parent", getParentName());
		mSession.trackEvent(data);
	}

	@Override
	protected String getName() {
		return getParentName();
	}

	@Override
	protected String getParentName() {
		return getRechargeName();
	}

	protected abstract String getPaytoolName();

	protected abstract boolean isMobileSecurePayExist();

	protected abstract PaytoolActivity$PaytoolTaskAdapter getPaytoolTaskAdapter();
}
