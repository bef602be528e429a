package com.xiaomi.payment.ui;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGrid;
import com.xiaomi.payment.task.RechargeTypeTask.Result.CardPayRechargeItem.SingleCarrierInfo;

/**
 * When the carrier changes, loads its face values and resets the hint to the generic prompt.
 */
class PrepaidCardTypeActivity$2 implements CommonGrid.OnSelectionChangeListener<SingleCarrierInfo> {
	final PrepaidCardTypeActivity activity;

	PrepaidCardTypeActivity$2(PrepaidCardTypeActivity activity) {
		this.activity = activity;
	}

	public void onChange(SingleCarrierInfo carrier) {
		// A null carrier leaves the previous face values in the grid.
		if (carrier != null)
			this.activity.mDenominationGrid.setData(carrier.values);
		this.activity.mHint.setText(R.string.mibi_prepaid_picker_hint_2_2_a);
	}
}
