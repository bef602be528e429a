package com.xiaomi.payment.ui;

import android.text.Html;
import android.text.Spanned;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGrid;
import com.xiaomi.payment.data.PaymentUtils;

/**
 * Shows the selected face value in the hint, formatted as a price.
 */
class PrepaidCardTypeActivity$3 implements CommonGrid.OnSelectionChangeListener<Long> {
	final PrepaidCardTypeActivity activity;

	PrepaidCardTypeActivity$3(PrepaidCardTypeActivity activity) {
		this.activity = activity;
	}

	public void onChange(Long denomination) {
		// Reads the grid's selection instead of the argument; a null selection throws here.
		Spanned hint = Html.fromHtml(this.activity.getString(R.string.mibi_prepaid_picker_hint_2_2_b, new Object[] { PaymentUtils.getSimplePrice(((Long)this.activity.mDenominationGrid.getSelected()).longValue()) }));
		this.activity.mHint.setText(hint);
	}
}
