/*
 * Runs a recharge through an external payment tool, either its installed app or a web page. A
 * subclass supplies the tool's display name, reports whether the tool's app is installed, and
 * builds the task adapter. A recharge tap passes the amount to the adapter, which stores it with
 * the activity's market and trade data and starts a PaytoolTask. Before the request, the recharge
 * button is locked and a progress dialog is shown; after it, both are undone. On success, the
 * order info launches the app path or the URL opens the web path, and if neither launches a server
 * error is shown.
 */
package com.xiaomi.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.PaytoolTask;

import java.util.Map;

public abstract class PaytoolActivity extends BaseRechargeGridActivity {
	/**
	 * Filled in handleCreate and read later for the progress message and by subclasses' error
	 * messages, so it is null until creation has run.
	 */
	protected String mPaytool;
	private PaytoolTaskAdapter mAdapter;

	@Override
	protected void handleCreate(Bundle savedInstanceState) {
		super.handleCreate(savedInstanceState);
		mPaytool = getPaytoolName();
		setContentLinkInfo();
		
		// Created after mPaytool is set; onStartRecharge calls mAdapter without a null check, so a
		// recharge cannot start before handleCreate.
		mAdapter = getPaytoolTaskAdapter();
	}

	@Override
	protected int getContentRes() {
		return R.layout.mibi_paytool;
	}

	@Override
	protected void onStartRecharge(long denomination) {
		// The installed check fixes the path for the whole order: true sends isApk=true, sets
		// scenario "msp" and later reads mOrderInfo; false uses "web" and mUrl.
		if (isMobileSecurePayExist()) {
			mAdapter.start(denomination, true);
		} else {
			mAdapter.start(denomination, false);
		}
	}

	@Override
	protected void handleQuickMode() {
		super.handleQuickMode();
		// Quick mode skips the user's tap by firing the recharge button's own click handling.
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

	/**
	 * Resolves to getRechargeName, and getName returns the same, so both this screen's events and
	 * its parent tag use the recharge name.
	 */
	@Override
	protected String getParentName() {
		return getRechargeName();
	}

	protected abstract String getPaytoolName();

	protected abstract boolean isMobileSecurePayExist();

	protected abstract PaytoolTaskAdapter getPaytoolTaskAdapter();

	public abstract static class PaytoolTaskAdapter extends
			BasePaymentTaskAdapter<PaytoolTask.Result> {

		final PaytoolActivity activity;

		/**
		 * These fields are copied in start(int) and read after it returns by onPrepareParameters
		 * and the success handler, so they keep the values of the latest request.
		 */
		private long mDenomination;
		private String mMarketType;
		private String mMarketVerify;
		private String mTradeId;
		private boolean mIsApk;

		public PaytoolTaskAdapter(PaytoolActivity activity, Context context,
				Session session, TaskManager manager,
				PaytoolTask.Paytool tool) {
			super(context, manager, new PaytoolTask(context, session, tool));
			this.activity = activity;
		}

		/**
		 * The market type, verify value and trade id are read from the activity at this call, not
		 * when the adapter was built.
		 */
		public void start(long denomination, boolean isApk) {
			mDenomination = denomination;
			mMarketType = activity.getMarketType();
			mMarketVerify = activity.getMarketVerify();
			mTradeId = activity.getTradeID();
			mIsApk = isApk;

			start();
		}

		@Override
		protected SortedParameter onPrepareParameters() {
			SortedParameter parameters = new SortedParameter();
			parameters.add("chargeFee", mDenomination);
			parameters.add("marketType", mMarketType);
			parameters.add("verify", mMarketVerify);
			parameters.add("tradeId", mTradeId);
			parameters.add("isApk", mIsApk);
			return parameters;
		}

		@Override
		protected void onPreConnection() {
			// The scenario is stored on the activity first because the tracking data below and in
			// handleSuccess reads it back through getRechargeScenario.
			activity.setRechargeScenario(mIsApk ? "msp" : "web");

			Map<String, String> data = Maps.newHashMap();
			data.put("type", "preorder");
			data.put("parent", activity.getParentName());
			data.put("scenario", activity.getRechargeScenario());
			activity.mSession.trackEvent(data);

			// The disabled button and the non-cancelable dialog block a second order while this
			// one is pending; onPostConnection restores both.
			activity.mRechargeButton.setEnabled(false);

			activity.mDialog = new ProgressDialog(activity);
			activity.mDialog.setMessage(activity.getString(
					R.string.mibi_progress_paytool_creating, activity.mPaytool));
			activity.mDialog.setCancelable(false);
			activity.mDialog.show();
		}

		@Override
		protected boolean onPostConnection() {
			activity.mRechargeButton.setEnabled(true);
			// mDialog is the dialog created in onPreConnection, so that hook has to run before
			// this one.
			activity.mDialog.dismiss();
			return true;
		}

		@Override
		protected void handleError(String message, int errorCode,
				PaytoolTask.Result result) {
			activity.showError(message, errorCode);
		}

		@Override
		protected void handleSuccess(PaytoolTask.Result result) {
			// started stays false when the field for the chosen path is empty or the launcher
			// returns false. For example, with isApk true and an empty mOrderInfo, nothing is
			// tracked, no notification appears, and error code 6 is shown.
			boolean started = false;
			if (mIsApk) {
				if (!TextUtils.isEmpty(result.mOrderInfo)) {
					Map<String, String> data = Maps.newHashMap();
					data.put("type", "order");
					data.put("parent", activity.getParentName());
					data.put("scenario", activity.getRechargeScenario());
					activity.mSession.trackEvent(data);

					started = startPaytoolMSP(result.mOrderInfo,
							result.mChargeOrderId, mDenomination);
					// The notification follows the launch call whatever startPaytoolMSP returned.
					activity.showNotification(mDenomination);
				}
			} else {
				if (!TextUtils.isEmpty(result.mUrl)) {
					Map<String, String> data = Maps.newHashMap();
					data.put("type", "order");
					data.put("parent", activity.getParentName());
					data.put("scenario", activity.getRechargeScenario());
					activity.mSession.trackEvent(data);

					started = startPaytoolWeb(result.mUrl,
							result.mChargeOrderId, mDenomination);
					activity.showNotification(mDenomination);
				}
			}

			if (!started) {
				activity.showError(R.string.mibi_error_server_summary, 6);
			}
		}

		/**
		 * Opens PaytoolWebActivity with the URL, the charge order id and the amount, then reports
		 * success unconditionally.
		 */
		protected boolean startPaytoolWeb(String url, String chargeOrderId,
				long denomination) {
			Intent intent = new Intent(activity, PaytoolWebActivity.class);
			intent.putExtra("payment_url", url);
			intent.putExtra("payment_recharge_id", chargeOrderId);
			intent.putExtra("payment_denomination", denomination);
			activity.startRechargeActivity(intent);
			return true;
		}

		/**
		 * Hands the order info to the tool's app; returning false makes handleSuccess show the
		 * server error.
		 */
		protected abstract boolean startPaytoolMSP(String orderInfo,
				String chargeOrderId, long denomination);
	}
}
