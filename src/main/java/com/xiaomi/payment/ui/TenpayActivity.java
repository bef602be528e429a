/*
 * Plugs Tenpay into the payment-tool recharge flow. The app path is available when
 * TenpayServiceHelper reports its service installed. TenpayTaskAdapter takes token_id and
 * bargainor_id from the order-info JSON and passes them to the helper's pay call along with a
 * Handler callback. The callback decodes the reply and shows the paid result or an error.
 */
package com.xiaomi.payment.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tenpay.android.service.TenpayServiceHelper;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.PaytoolTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayActivity extends PaytoolActivity {

	@Override
	protected String getPaytoolName() {
		return getString(R.string.mibi_paytool_tenpay);
	}

	@Override
	protected boolean isMobileSecurePayExist() {
		return new TenpayServiceHelper(this)
				.isTenpayServiceInstalled(9);
	}

	@Override
	protected PaytoolActivity.PaytoolTaskAdapter getPaytoolTaskAdapter() {
		return new TenpayTaskAdapter(this, this, getSession(), getTaskManager());
	}

	public static class TenpayTaskAdapter extends PaytoolActivity.PaytoolTaskAdapter {

		public TenpayTaskAdapter(TenpayActivity activity, Context context,
				Session session, TaskManager manager) {
			super(activity, context, session, manager, PaytoolTask.Paytool.TENPAY);
		}

		@Override
		protected boolean startPaytoolMSP(String orderInfo, String chargeOrderId,
				long denomination) {
			String tokenId = null;
			String bargainorId = null;

			try {
				// Malformed JSON or a missing key throws JSONException and returns false, which
				// the base adapter turns into the server error.
				JSONObject infoJson = new JSONObject(orderInfo);
				tokenId = infoJson.getString("token_id");
				bargainorId = infoJson.getString("bargainor_id");
			} catch (JSONException e) {
				return false;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token_id", tokenId);
			params.put("bargainor_id", bargainorId);

			TenpayServiceHelper helper = new TenpayServiceHelper(activity);
			// The helper's return value becomes the started flag checked by handleSuccess; 100 is
			// also the only message.what the callback acts on.
			return helper.pay(
					params,
					new TenpayCallback(this, chargeOrderId, denomination),
					100);
		}

		static class TenpayCallback extends Handler {

			final TenpayTaskAdapter adapter;

			/**
			 * Held per payment so the result is reported against the order and amount that started
			 * it.
			 */
			private String mChargeOrderId;
			private long mDenomination;

			public TenpayCallback(TenpayTaskAdapter adapter,
					String chargeOrderId, long denomination) {
				this.adapter = adapter;
				this.mChargeOrderId = chargeOrderId;
				this.mDenomination = denomination;
			}

			@Override
			public void handleMessage(Message message) {
				// Results that arrive while the activity is finishing are dropped, so no UI is
				// shown on a closing screen.
				if (adapter.activity.isFinishing())
					return;
				switch (message.what) {
				case 100:
					String payResult = (String) message.obj;

					try {
						String statusCode = null;
						String result = null;
						JSONObject jsonPayResult = new JSONObject(payResult);
						if (jsonPayResult != null) {
							statusCode = jsonPayResult.getString("statusCode");
							// The value is discarded, but a missing "info" key still throws and
							// ends in the error branch.
							jsonPayResult.getString("info");
							result = jsonPayResult.getString("result");
						}
						result = getPayResult(result);

						// Both codes must equal "0"; for example, statusCode "0" with result
						// "pay_result=0&x=1" succeeds, and a missing pay_result yields "" and
						// fails.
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
			 * URL-decodes the whole string before splitting on "&" and "=", and returns the value
			 * of the first pair whose key is pay_result. For example, "a%3D1%26pay_result%3D0"
			 * decodes to "a=1&pay_result=0" and returns "0"; null or empty input returns "".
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
							pay_result = keyvalue[1];
							break;
						}
					}
				}
				return pay_result;
			}

		}
	}
}
