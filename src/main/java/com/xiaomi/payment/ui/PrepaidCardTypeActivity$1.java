package com.xiaomi.payment.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.task.RechargeTypeTask.Result.CardPayRechargeItem.SingleCarrierInfo;

/**
 * Handles the next button: both a carrier and a positive denomination are required before moving
 * on.
 */
class PrepaidCardTypeActivity$1 implements View.OnClickListener {
	final PrepaidCardTypeActivity activity;

	PrepaidCardTypeActivity$1(PrepaidCardTypeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		SingleCarrierInfo carrier = (SingleCarrierInfo)this.activity.mCarrierGrid.getSelected();
		if (carrier == null) {
			Toast.makeText(this.activity, R.string.mibi_prepaid_error_carrier, 0).show();
		} else {
			// Scenario is recorded as soon as a carrier is chosen, even if the denomination check
			// then fails.
			this.activity.setRechargeScenario(carrier.name);
			Long denomination = (Long)this.activity.mDenominationGrid.getSelected();
			if ((denomination == null) || (denomination.longValue() <= 0L)) {
				Toast.makeText(this.activity, R.string.mibi_prepaid_error_denomination, 0).show();
			} else {
				Intent intent = new Intent(this.activity, PrepaidCardNumberActivity.class);
				// The new screen inherits all current extras and adds carrier and amount on top.
				intent.putExtras(this.activity.getIntent().getExtras());
				intent.putExtra("payment_carrier", carrier.name);
				intent.putExtra("payment_carrier_title", carrier.title);
				intent.putExtra("payment_denomination", denomination.longValue());
				this.activity.startRechargeActivity(intent);
			}
		}
	}
}
