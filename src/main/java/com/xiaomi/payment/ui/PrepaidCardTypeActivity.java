package com.xiaomi.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CarrierGrid;
import com.xiaomi.payment.component.CommonGrid;
import com.xiaomi.payment.component.DenominationGrid;
import com.xiaomi.payment.task.RechargeTypeTask.Result.CardPayRechargeItem.SingleCarrierInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick a prepaid card carrier and face value before entering the card number.
 */
public class PrepaidCardTypeActivity extends BaseRechargeMethodActivity {
	CarrierGrid mCarrierGrid;
	DenominationGrid mDenominationGrid;
	TextView mHint;

	private ArrayList mCarriersList;
	private HashMap mCarriersMap;

	private Button mNextButton;

	private View.OnClickListener mNextClickListener = new PrepaidCardTypeActivity$1(this);

	private CommonGrid.OnSelectionChangeListener mCarrierChangedLister = new PrepaidCardTypeActivity$2(this);

	private CommonGrid.OnSelectionChangeListener mDenominationChangedLister = new PrepaidCardTypeActivity$3(this);

	@Override
	protected void handleCreate(Bundle savedInstanceState) {
		super.handleCreate(savedInstanceState);

		setContentView(R.layout.mibi_prepaid_card_type);

		mCarrierGrid = (CarrierGrid) findViewById(R.id.carrier);
		mDenominationGrid = (DenominationGrid) findViewById(R.id.denomination);
		mHint = (TextView) findViewById(R.id.prepaid_hint);
		mNextButton = (Button) findViewById(R.id.button_next);
		mNextButton.setOnClickListener(mNextClickListener);

		// handleIntent has already filled mCarriersList, so the grid gets data before the first
		// selection.
		mCarrierGrid.setData(mCarriersList);
		mCarrierGrid.setOnSelectionChangeListener(mCarrierChangedLister);
		mDenominationGrid.setOnSelectionChangeListener(mDenominationChangedLister);
		// Selecting the first carrier fires the carrier listener, which fills the denomination
		// grid.
		mCarrierGrid.setSelectedAt(0);
		setContentLinkInfo();
	}

	@Override
	protected boolean handleIntent() {
		mCarriersList = getIntent().getParcelableArrayListExtra("payment_cardpay_datas");
		// A missing carrier list rejects the intent, so later code may assume mCarriersList is not
		// null.
		if (mCarriersList == null) return false;
		mCarriersMap = new HashMap();
	    for (int i = 0; i < mCarriersList.size(); i++) {
			SingleCarrierInfo carrierInfo = (SingleCarrierInfo)mCarriersList.get(i);
			String key = carrierInfo.name;
			// Keyed by carrier name; a later carrier with the same name replaces the earlier one.
			mCarriersMap.put(key, carrierInfo);
		}
	    return super.handleIntent();
	}

	@Override
	protected String getName() {
		return getParentName() + ".type";
	}

	@Override
	protected String getParentName() {
		return getRechargeName();
	}

	@Override
	protected void onPayFinished(String orderId, long payAmount) {
		Intent intent = new Intent(this, ProgressResultActivity.class);
		intent.putExtra("payment_status", 5);
		intent.putExtra("payment_denomination", payAmount);
		// The amount in mibi is derived from the paid amount through RMBToMibi.
		intent.putExtra("payment_mibi", RMBToMibi(payAmount));
		intent.putExtra("payment_recharge_id", orderId);
		startRechargeActivity(intent);
	}
}
