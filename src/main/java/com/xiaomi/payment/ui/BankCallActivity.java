/*
 * Bank-card recharge screen that pays with the card last saved in user storage or sends the user
 * on to enter another card. Each onStart reloads that card and builds or refreshes two items, the
 * saved card and an "other bank card" entry, whose selection sets mSelectedBankCard. When the base
 * grid activity calls onStartRecharge with a selected saved card, BankCallIdCardTaskAdapter posts
 * the order, tracks preorder and order events and opens ProgressResultActivity. With no card
 * selected, BankCallInfoActivity is started with the amount and the allowed card-number lengths.
 */
package com.xiaomi.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.model.BankCard;
import com.xiaomi.payment.task.BankCallIdCardTask;

import java.util.Map;

public class BankCallActivity extends BaseRechargeGridActivity {

    /**
     * Used when the intent lacks length extras; the lengths are not checked on this screen, only
     * forwarded to BankCallInfoActivity.
     */
    private static long DEFAULT_BANKCARD_MIN_LENGTH = 15;
    private static long DEFAULT_BANKCARD_MAX_LENGTH = 19;

    private BankCard mRecentCard;
    private LinearLayout mRecentCardContainer;
    BankCallCardItem mCardItem;
    BankCallCardItem mOtherItem;

    /**
     * Null selects the other-card path: onStartRecharge then opens BankCallInfoActivity instead of
     * posting an order.
     */
    BankCard mSelectedBankCard;
    private long mMinLength;
    private long mMaxLength;

    private BankCallIdCardTaskAdapter mAdapter;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        mRecentCardContainer = (LinearLayout) findViewById(R.id.recent_card_container);
        setContentLinkInfo();
        // Created once per activity, so its fields are overwritten by each order started from this
        // screen.
        mAdapter = new BankCallIdCardTaskAdapter(this, this, getSession(), getTaskManager());
    }
    
    @Override
    protected boolean handleIntent() {
        Intent intent = getIntent();
        mMinLength = intent.getLongExtra("payment_min_length", DEFAULT_BANKCARD_MIN_LENGTH);
        mMaxLength = intent.getLongExtra("payment_max_length", DEFAULT_BANKCARD_MAX_LENGTH);
        return super.handleIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so a card stored or removed
        // meanwhile is reflected.
        loadRecentCardInfo();
    }

    private void loadRecentCardInfo() {
        mRecentCard = BankCard.restore(mSession.getUserStorage());
        // With no stored card the list is emptied and both items dropped, so a later load rebuilds
        // them and any recharge goes to card entry.
        if (mRecentCard == null) {
            mRecentCardContainer.removeAllViews();
            mRecentCardContainer.setVisibility(View.GONE);
            mCardItem = null;
            mOtherItem = null;
            mSelectedBankCard = null;
        } else {
            // When the items already exist only the card data is refreshed, and the user's current
            // choice is kept.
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
                        // Clearing the card sends the next recharge to BankCallInfoActivity.
                        mOtherItem.setSelected(true);
                        mCardItem.setSelected(false);
                        mSelectedBankCard = null;
                    }
                });
                mRecentCardContainer.addView(mOtherItem);

                // Fires the click listener above so the saved card starts out selected.
                mCardItem.performClick();
            }
        }
    }

    final void selectRecentCard() {
        // Guarded because both items are null when no card is stored; the card is read back from
        // the item, which holds mRecentCard after setBankCard.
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
        // The amount has already passed the base class's check that it is not negative.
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
        // Called from the base click listener before the amount is checked, so the scenario is set
        // even when the amount is then rejected; only the saved-card path sends a click event
        // here, and the adapter's events reuse this scenario.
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

    /**
     * Posts a recharge order for a saved card through BankCallIdCardTask and turns its outcome
     * into calls on the activity.
     */
    public static class BankCallIdCardTaskAdapter extends BasePaymentTaskAdapter {

        private long mDenomination;
        private BankCard mBankCard;
        private ProgressDialog mDialog;
        private String mMarketType;
        private String mMarketVerify;
        private String mTradeId;
        final BankCallActivity activity;

        public BankCallIdCardTaskAdapter(
                BankCallActivity activity, Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new BankCallIdCardTask(context, session));
            this.activity = activity;
        }

        @Override
        protected void handleError(String error, int errorCode, BaseErrorHandleTask.Result result) {
            // The cast makes this resolve to the BankCallIdCardTask.Result overload below; without
            // it the method would call itself. The cast assumes the task only yields that result
            // type.
            handleError(error, errorCode, (BankCallIdCardTask.Result) result);
        }

        @Override
        protected boolean handleServerErrorCode(String error, int errorCode, BasePaymentTask.Result result) {
            // Same cast as above, routing to the typed overload that checks the server code.
            return handleServerErrorCode(error, errorCode, (BankCallIdCardTask.Result) result);
        }

        @Override
        protected void handleSuccess(BasePaymentTask.Result result) {
            // Same cast as above, routing to the typed success handler.
            handleSuccess((BankCallIdCardTask.Result) result);
        }

        /**
         * The amount, card and market values are copied before start() because onPrepareParameters
         * reads them from these fields.
         */
        public void start(long denomination, BankCard bankCard) {
            mDenomination = denomination;
            mBankCard = bankCard;
            mMarketType = activity.getMarketType();
            mMarketVerify = activity.getMarketVerify();
            mTradeId = activity.getTradeID();
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter paras = new SortedParameter();
            paras.add("chargeFee", mDenomination);
            // mBankCard must not be null here; onStartRecharge calls start only with a selected
            // card.
            paras.add("userBankId", mBankCard.mBankCardId);
            paras.add("marketType", mMarketType);
            paras.add("tradeId", mTradeId);
            // verify is sent only when non-empty, while marketType and tradeId are added as they
            // are.
            if (!TextUtils.isEmpty(mMarketVerify)) {
                paras.add("verify", mMarketVerify);
            }
            return paras;
        }

        @Override
        protected void onPreConnection() {
            Map<String, String> event = Maps.newHashMap();
            event.put("type", "preorder");
            event.put("parent", activity.getParentName());
            event.put("scenario", activity.getRechargeScenario());
            activity.mSession.trackEvent(event);

            // Not cancelable, so the screen stays blocked until onPostConnection dismisses the
            // dialog.
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(activity.getString(R.string.mibi_progress_bankcall_card_creating));
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected boolean onPostConnection() {
            mDialog.dismiss();
            return true;
        }

        protected void handleError(String error, int errorCode, BankCallIdCardTask.Result result) {
            activity.showError(error, errorCode);
        }

        protected boolean handleServerErrorCode(String error, int errorCode,
                BankCallIdCardTask.Result result) {
            boolean isHandled = false;
            switch (errorCode) {
                // Only server code 1997 is handled, reported again through handleError with code
                // 4; any other code returns false and is left unhandled by this adapter.
                case 1997:
                    isHandled = true;
                    handleError(error, 4, result);
                    break;
                default:
                    break;
            }
            return isHandled;
        }

        protected void handleSuccess(BankCallIdCardTask.Result result) {
            Map<String, String> event = Maps.newHashMap();
            event.put("type", "order");
            event.put("parent", activity.getParentName());
            event.put("scenario", activity.getRechargeScenario());
            activity.mSession.trackEvent(event);

            // 点击充值后提交后直接执行交易
            Intent intent = new Intent(activity, ProgressResultActivity.class);
            // Passes status 4, the amount in both units (the second from RMBToMibi), the card and
            // the charge order id returned by the task.
            intent.putExtra("payment_status", 4);
            intent.putExtra("payment_denomination", mDenomination);
            intent.putExtra("payment_mibi", activity.RMBToMibi(mDenomination));
            intent.putExtra("payment_card", mBankCard);
            intent.putExtra("payment_recharge_id", result.mChargeOrderId);
            activity.startRechargeActivity(intent);
            // Shows the notification for this amount after the result screen has been started.
            activity.showNotification(mDenomination);
        }
    }
}
