/*
 * Lets the user pick a prepaid-card carrier and then one of that carrier's amounts before
 * continuing to card-number entry. handleIntent reads the carrier list from the intent and indexes
 * it by name. handleCreate binds the views, gives the list to the carrier grid and selects the
 * first carrier. The carrier listener then loads that carrier's amounts into the denomination
 * grid. The Next button checks both choices and forwards all the incoming extras plus the choices.
 * A finished payment opens the progress result screen.
 */
package com.xiaomi.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CarrierGrid;
import com.xiaomi.payment.component.CommonGrid;
import com.xiaomi.payment.component.DenominationGrid;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.task.RechargeTypeTask.Result.CardPayRechargeItem.SingleCarrierInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PrepaidCardTypeActivity extends BaseRechargeMethodActivity {
	CarrierGrid mCarrierGrid;
	DenominationGrid mDenominationGrid;
	TextView mHint;

	private ArrayList mCarriersList;
	/**
	 * Keyed by carrier name; if two carriers share a name, the later entry in the list replaces
	 * the earlier one.
	 */
	private HashMap mCarriersMap;

	private Button mNextButton;

	/**
	 * Each listener is a static nested class that holds the activity as an explicit field.
	 */
	private View.OnClickListener mNextClickListener = new NextClickListener(this);

	private CommonGrid.OnSelectionChangeListener mCarrierChangedLister = new CarrierChangeListener(this);

	private CommonGrid.OnSelectionChangeListener mDenominationChangedLister = new DenominationChangeListener(this);

	@Override
	protected void handleCreate(Bundle savedInstanceState) {
		super.handleCreate(savedInstanceState);

		setContentView(R.layout.mibi_prepaid_card_type);

		mCarrierGrid = (CarrierGrid) findViewById(R.id.carrier);
		mDenominationGrid = (DenominationGrid) findViewById(R.id.denomination);
		mHint = (TextView) findViewById(R.id.prepaid_hint);
		mNextButton = (Button) findViewById(R.id.button_next);
		mNextButton.setOnClickListener(mNextClickListener);

		// Uses the list that handleIntent read from the intent.
		mCarrierGrid.setData(mCarriersList);
		mCarrierGrid.setOnSelectionChangeListener(mCarrierChangedLister);
		mDenominationGrid.setOnSelectionChangeListener(mDenominationChangedLister);
		// The listeners are registered before the first selection so that the carrier listener can
		// fill the denomination grid for carrier 0.
		mCarrierGrid.setSelectedAt(0);
		setContentLinkInfo();
	}

	@Override
	protected boolean handleIntent() {
		mCarriersList = getIntent().getParcelableArrayListExtra("payment_cardpay_datas");
		// A missing extra fails the intent check without calling super; an empty list passes with
		// an empty map.
		if (mCarriersList == null) return false;
		mCarriersMap = new HashMap();
	    for (int i = 0; i < mCarriersList.size(); i++) {
			SingleCarrierInfo carrierInfo = (SingleCarrierInfo)mCarriersList.get(i);
			mCarriersMap.put(carrierInfo.name, carrierInfo);
		}
	    return super.handleIntent();
	}

	@Override
	protected String getName() {
		// Appends ".type" to the recharge name, so this screen is tracked as a child of it.
		return getParentName() + ".type";
	}

	@Override
	protected String getParentName() {
		return getRechargeName();
	}

	@Override
	protected void onPayFinished(String orderId, long payAmount) {
		Intent intent = new Intent(this, ProgressResultActivity.class);
		// The amount is sent both as given and as converted by RMBToMibi, together with the order
		// id.
		intent.putExtra("payment_status", 5);
		intent.putExtra("payment_denomination", payAmount);
		intent.putExtra("payment_mibi", RMBToMibi(payAmount));
		intent.putExtra("payment_recharge_id", orderId);
		startRechargeActivity(intent);
	}

	static class NextClickListener implements View.OnClickListener {
		final PrepaidCardTypeActivity activity;

		NextClickListener(PrepaidCardTypeActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			SingleCarrierInfo carrier = (SingleCarrierInfo)this.activity.mCarrierGrid.getSelected();
			if (carrier == null) {
				Toast.makeText(this.activity, R.string.mibi_prepaid_error_carrier, Toast.LENGTH_SHORT).show();
			} else {
				// The scenario is set to the carrier name before the amount is checked, so it
				// changes even when the amount is then rejected.
				this.activity.setRechargeScenario(carrier.name);
				Long denomination = (Long)this.activity.mDenominationGrid.getSelected();
				// An unselected amount or any value of zero or less shows a toast and stops; for
				// example, 0 is rejected.
				if ((denomination == null) || (denomination.longValue() <= 0L)) {
					Toast.makeText(this.activity, R.string.mibi_prepaid_error_denomination, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this.activity, PrepaidCardNumberActivity.class);
					// All of this screen's extras are copied first so the next screen keeps the
					// recharge context; the puts that follow overwrite any copied key with the
					// same name, such as payment_denomination.
					intent.putExtras(this.activity.getIntent().getExtras());
					intent.putExtra("payment_carrier", carrier.name);
					intent.putExtra("payment_carrier_title", carrier.title);
					intent.putExtra("payment_denomination", denomination.longValue());
					this.activity.startRechargeActivity(intent);
				}
			}
		}
	}

	static class CarrierChangeListener implements CommonGrid.OnSelectionChangeListener<SingleCarrierInfo> {
		final PrepaidCardTypeActivity activity;

		CarrierChangeListener(PrepaidCardTypeActivity activity) {
			this.activity = activity;
		}

		public void onChange(SingleCarrierInfo carrier) {
			// A null carrier leaves the old amounts in the grid, but the hint is reset to the
			// picker hint either way.
			if (carrier != null)
				this.activity.mDenominationGrid.setData(carrier.values);
			this.activity.mHint.setText(R.string.mibi_prepaid_picker_hint_2_2_a);
		}
	}

	static class DenominationChangeListener implements CommonGrid.OnSelectionChangeListener<Long> {
		final PrepaidCardTypeActivity activity;

		DenominationChangeListener(PrepaidCardTypeActivity activity) {
			this.activity = activity;
		}

		public void onChange(Long denomination) {
			// The amount comes from the grid's current selection rather than the argument; it is
			// formatted by getSimplePrice and put into an HTML hint.
			this.activity.mHint.setText(Html.fromHtml(this.activity.getString(R.string.mibi_prepaid_picker_hint_2_2_b, new Object[] { PaymentUtils.getSimplePrice(((Long)this.activity.mDenominationGrid.getSelected()).longValue()) })));
		}
	}
}
