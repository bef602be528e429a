package com.xiaomi.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Recharge screen that pays through a carrier message channel; the intent supplies the carrier,
 * channel, mibi-to-money rate and the payId for each charge denomination.
 */
public class MessageActivity extends BaseRechargeGridActivity {
    private Map mPayIdMap = new HashMap();
    private String mCarrier = "";
    private String mMessageChannel;
    private int mMibi;
    private int mMoney;

    private MessageActivity$MessagePayTaskAdapter mCurrentTaskAdapter;

    private TextView mHint1;
    private TextView mHint2;

    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        mHint1 = (TextView) findViewById(R.id.msg_picker_hint_1_2);
        mHint1.setText(Html.fromHtml(getString(R.string.mibi_msg_picker_hint_1_2, new Object[] {
                Integer.valueOf(this.mMoney), Integer.valueOf(this.mMibi) })));

        mHint2 = (TextView) findViewById(R.id.msg_picker_hint_2_2);
        // Only the "CMCC" carrier gets "0.2" in the second hint; every other carrier gets "0.1".
        if (TextUtils.equals(mCarrier, "CMCC")) {
            mHint2.setText(getString(R.string.mibi_msg_picker_hint_2_2, new Object[] { "0.2" }));
        } else {
            mHint2.setText(getString(R.string.mibi_msg_picker_hint_2_2, new Object[] { "0.1" }));
        }
        setRechargeScenario(mCarrier);
        setContentLinkInfo();
    }

    protected boolean handleIntent() {
        Intent intent = getIntent();
        // A missing or empty carrier rejects the intent before any other extra is read.
        mCarrier = intent.getStringExtra("payment_carrier");
        if (TextUtils.isEmpty(mCarrier)) {
            return false;
        }
        mMessageChannel = intent.getStringExtra("payment_msgpay_channel");
        // Defaults give a rate of 1 mibi per 2 money units when the extras are absent.
        mMibi = intent.getIntExtra("payment_msgpay_mibi", 1);
        mMoney = intent.getIntExtra("payment_msgpay_money", 2);

        // Both arrays are required and paired by index; a missing denomination array throws, and a
        // payIds array shorter than it throws out of bounds.
        long[] chargeDenominations = intent.getLongArrayExtra("payment_msgpay_charfees");
        String[] payIds = intent.getStringArrayExtra("payment_msgpay_payids");
        for (int i = 0; i < chargeDenominations.length; ++i) {
            mPayIdMap.put(Long.valueOf(chargeDenominations[i]), payIds[i]);
        }

        return super.handleIntent();
    }

    protected void handleQuickMode() {
        long defaultDenomination = getDefaultDenomination();
        // With a single denomination there is nothing to choose, so the grid is hidden and the
        // recharge starts at once by clicking the button.
        if (getGridDenomination().length == 1) {
            this.mDenominationHint.setVisibility(8);
            this.mDenominationGrid.setVisibility(8);
            selectDenomination(defaultDenomination);
            this.mRechargeButton.performClick();
        } else {
            this.mDenominationHint.setVisibility(0);
            this.mDenominationGrid.setVisibility(0);
            selectDenomination(defaultDenomination);
        }
    }

    protected void handleNormalMode() {
        super.handleNormalMode();
        selectDenomination(getDefaultDenomination());
    }

    /**
     * In quick mode picks the first grid value that covers the price in money, else the last
     * value; otherwise the first value. Assumes a non-empty grid.
     */
    protected long getDefaultDenomination() {
        long defaultDenomination;
        long[] grid = getGridDenomination();
        if (this.mQuick) {
            defaultDenomination = grid[(grid.length - 1)];
            for (long d : grid) {
                // Example with mMoney 2 and mMibi 1: a price of 5 needs 10, so grid {5, 10, 20}
                // yields 10.
                if (d >= mibiToRMB(mPrice)) {
                    defaultDenomination = d;
                    break;
                }
            }
        } else {
            defaultDenomination = grid[0];
        }
        return defaultDenomination;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentTaskAdapter != null)
            mCurrentTaskAdapter.handleResult(requestCode, resultCode, data);
    }

    protected void onStartRecharge(long denomination) {
        // A denomination with no payId from the intent is ignored silently, as is a non-positive
        // one.
        String payId = (String) this.mPayIdMap.get(Long.valueOf(denomination));
        if ((denomination <= 0L) || (TextUtils.isEmpty(payId)))
            return;

        // The adapter is built once from the channel and reused for later recharges, so the
        // channel is fixed for the activity's life.
        if (mCurrentTaskAdapter == null) {
            if (TextUtils.equals(mMessageChannel, "MOBILEMSGPAY")) {
                mCurrentTaskAdapter = new MessageActivity$MobileMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else if (TextUtils.equals(mMessageChannel, "WOUNICOMMSGPAY")) {
                mCurrentTaskAdapter = new MessageActivity$UnicomWoShopMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else if (TextUtils.equals(mMessageChannel, "TELCOMMSGPAY")) {
                mCurrentTaskAdapter = new MessageActivity$TelecomMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else if (TextUtils.equals(mMessageChannel, "APITELCOMMSGPAY")) {
                mCurrentTaskAdapter = new MessageActivity$APITelecomMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else {
                // An unknown channel shows an error and leaves no adapter, so the next attempt
                // checks the channel again.
                showError(R.string.mibi_msg_error, 6);
                return;
            }
        }
        mCurrentTaskAdapter.start(payId, denomination, mMessageChannel);
    }

    /**
     * Integer arithmetic truncates; with mMoney 2 and mMibi 1, 7 mibi gives 14, and RMBToMibi(5)
     * gives 2. mMibi or mMoney of 0 divides by zero.
     */
    protected long mibiToRMB(long amount) {
        return amount * this.mMoney / this.mMibi;
    }

    protected long RMBToMibi(long amount) {
        return amount * this.mMibi / this.mMoney;
    }

    protected int getContentRes() {
        return R.layout.mibi_msg_pay;
    }

    /**
     * Tracks the recharge click with the current parent name and scenario.
     */
    protected void onTrackRechargeClicked() {
        Map params = Maps.newHashMap();
        params.put("type", "click");
        params.put("name", "recharge");
        params.put("parent", getParentName());
        params.put("scenario", getRechargeScenario());
        this.mSession.trackEvent(params);
    }

    protected String getName() {
        return getParentName();
    }

    protected String getParentName() {
        return getRechargeName();
    }
}
