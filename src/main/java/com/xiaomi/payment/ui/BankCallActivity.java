package com.xiaomi.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.model.BankCard;

import java.util.Map;

/**
 * Bank card recharge screen: pays with the last saved card, or opens card entry for a new one.
 */
public class BankCallActivity extends BaseRechargeGridActivity {

    /**
     * Fallback card number length bounds when the intent supplies none; they are only forwarded to
     * the entry screen.
     */
    private static long DEFAULT_BANKCARD_MIN_LENGTH = 15;
    private static long DEFAULT_BANKCARD_MAX_LENGTH = 19;

    private BankCard mRecentCard;
    private LinearLayout mRecentCardContainer;
    BankCallCardItem mCardItem;
    BankCallCardItem mOtherItem;

    BankCard mSelectedBankCard;
    private long mMinLength;
    private long mMaxLength;

    private BankCallActivity$BankCallIdCardTaskAdapter mAdapter;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        mRecentCardContainer = (LinearLayout) findViewById(R.id.recent_card_container);
        setContentLinkInfo();
        mAdapter = new BankCallActivity$BankCallIdCardTaskAdapter(this, this, getSession(), getTaskManager());
    }
    
    @Override
    protected boolean handleIntent() {
        Intent intent = getIntent();
        // Read before super.handleIntent() so the bounds exist before the base class acts on the
        // intent.
        mMinLength = intent.getLongExtra("payment_min_length", DEFAULT_BANKCARD_MIN_LENGTH);
        mMaxLength = intent.getLongExtra("payment_max_length", DEFAULT_BANKCARD_MAX_LENGTH);
        return super.handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so a card saved on the entry screen appears when the user
        // returns.
        loadRecentCardInfo();
    }

    private void loadRecentCardInfo() {
        mRecentCard = BankCard.restore(mSession.getUserStorage());
        // With no saved card everything is cleared, and recharging falls back to the card entry
        // screen.
        if (mRecentCard == null) {
            mRecentCardContainer.removeAllViews();
            mRecentCardContainer.setVisibility(View.GONE);
            mCardItem = null;
            mOtherItem = null;
            mSelectedBankCard = null;
        } else {
            // Items already exist: only the card is refreshed, keeping a user's choice of "other
            // card".
            if (mCardItem != null && mOtherItem != null) {
                mCardItem.setBankCard(mRecentCard, this);
                // 确保recent card被选中，除非用户已经选中了other card
                if (!mOtherItem.isSelected()) {
                    selectRecentCard();
                }
            } else {
                mRecentCardContainer.removeAllViews();

                mCardItem = (BankCallCardItem) LayoutInflater.from(this).inflate(R.layout.mibi_bankcall_card_item,
                        mRecentCardContainer, false);
                // Position 0 for the card and 2 for "other card" place them first and last in the
                // list.
                mCardItem.setPosition(0);
                mCardItem.setBankCard(mRecentCard, this);
                mCardItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRecentCard();
                    }
                });
                mRecentCardContainer.addView(mCardItem);

                mOtherItem = (BankCallCardItem) LayoutInflater.from(this).inflate(R.layout.mibi_bankcall_card_item,
                        mRecentCardContainer, false);
                mOtherItem.setPosition(2);
                mOtherItem.setArrowClickListener(null);
                mOtherItem.setTitle(getString(R.string.mibi_btn_other_bankcard));
                mOtherItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOtherItem.setSelected(true);
                        mCardItem.setSelected(false);
                        mSelectedBankCard = null;
                    }
                });
                mRecentCardContainer.addView(mOtherItem);

                // Selects the saved card by default so recharging uses it without an extra tap.
                mCardItem.performClick();
            }
        }
    }

    /**
     * Guarded because the items are null when no card is saved.
     */
    final void selectRecentCard() {
        if (mCardItem != null && mOtherItem != null) {
            mCardItem.setSelected(true);
            mOtherItem.setSelected(false);
            mSelectedBankCard = mCardItem.getBankCard();
        }
    }

    @Override
    protected int getContentRes() {
        return R.layout.mibi_bankcall;
    }

    @Override
    protected void onStartRecharge(long denomination) {
        // A selected card is charged directly; otherwise the amount and length limits go to the
        // card entry screen.
        if (mSelectedBankCard != null) {
            mAdapter.start(denomination, mSelectedBankCard);
        } else {
            Intent intent = new Intent(this, BankCallInfoActivity.class);
            intent.putExtra("payment_denomination", denomination);
            intent.putExtra("payment_min_length", mMinLength);
            intent.putExtra("payment_max_length", mMaxLength);
            startRechargeActivity(intent);
        }
    }

    @Override
    protected void onTrackRechargeClicked() {
        // Only the saved card path sends the click event here; both paths set the scenario used by
        // later events.
        if (mSelectedBankCard != null) {
            setRechargeScenario("savedcard");
            Map<String, String> event = Maps.newHashMap();
            event.put("type", "click");
            event.put("name", "recharge");
            event.put("parent", getParentName());
            event.put("scenario", getRechargeScenario());
            mSession.trackEvent(event);
        } else {
            setRechargeScenario("addcard");
        }
    }

    @Override
    protected String getName() {
        return getParentName();
    }

    @Override
    protected String getParentName() {
        return getRechargeName();
    }
}
