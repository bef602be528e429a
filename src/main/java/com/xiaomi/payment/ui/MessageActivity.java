/*
 * Shows a grid of charge amounts for paying by carrier text message and runs the order request
 * through one of four channel-specific task adapters. handleIntent reads the carrier, channel,
 * exchange ratio and a fee-to-payId table from the launching intent, and handleCreate then fills
 * the hint texts from those values. A recharge tap reaches onStartRecharge, which picks an adapter
 * by the channel string and starts it. The adapter posts the order, tracks events, and on success
 * either hands the order to the Huafubao SDK or launches a follow-up activity. Results from those
 * activities come back through onActivityResult to the same adapter.
 */
package com.xiaomi.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallanex.huafubao.Huafubao;
import com.dallanex.huafubao.HuafubaoListener;
import com.google.android.collect.Maps;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseErrorHandleTask;
import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.APITelecomMSGPayTask;
import com.xiaomi.payment.task.MessagePayTask;
import com.xiaomi.payment.task.MobileMSGPayTask;
import com.xiaomi.payment.task.TelecomMSGPayTask;
import com.xiaomi.payment.task.UnicomMSGPayTask;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseRechargeGridActivity {
    /**
     * Key is a charge fee boxed as Long, value is its pay id. Filled pairwise in handleIntent; a
     * fee with no entry here cannot be recharged.
     */
    private Map mPayIdMap = new HashMap();
    private String mCarrier = "";
    private String mMessageChannel;
    /**
     * Exchange ratio used by mibiToRMB and RMBToMibi: mMibi units correspond to mMoney units. The
     * intent defaults of 1 and 2 apply when the extras are absent.
     */
    private int mMibi;
    private int mMoney;

    /**
     * Created on the first valid recharge and then kept, so that activity results are delivered to
     * the adapter that launched the sub-activity.
     */
    private MessagePayTaskAdapter mCurrentTaskAdapter;

    private TextView mHint1;
    private TextView mHint2;

    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        mHint1 = (TextView) findViewById(R.id.msg_picker_hint_1_2);
        // Money is passed first and mibi second, and the text is parsed as HTML, so the string
        // resource may contain markup.
        mHint1.setText(Html.fromHtml(getString(R.string.mibi_msg_picker_hint_1_2, new Object[] {
                Integer.valueOf(this.mMoney), Integer.valueOf(this.mMibi) })));

        mHint2 = (TextView) findViewById(R.id.msg_picker_hint_2_2);
        // Only carrier "CMCC" gets 0.2 in the second hint; every other carrier gets 0.1.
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
        // A missing or empty carrier returns false before anything else is read, so the channel,
        // the ratio and the pay id map stay unset.
        mCarrier = intent.getStringExtra("payment_carrier");
        if (TextUtils.isEmpty(mCarrier)) {
            return false;
        }
        mMessageChannel = intent.getStringExtra("payment_msgpay_channel");
        mMibi = intent.getIntExtra("payment_msgpay_mibi", 1);
        mMoney = intent.getIntExtra("payment_msgpay_money", 2);

        long[] chargeDenominations = intent.getLongArrayExtra("payment_msgpay_charfees");
        String[] payIds = intent.getStringArrayExtra("payment_msgpay_payids");
        // Fees and pay ids are paired by position. For example, fees {10, 20} with ids {a, b} give
        // 10→a and 20→b; a repeated fee keeps the later id.
        for (int i = 0; i < chargeDenominations.length; ++i) {
            mPayIdMap.put(Long.valueOf(chargeDenominations[i]), payIds[i]);
        }

        return super.handleIntent();
    }

    protected void handleQuickMode() {
        long defaultDenomination = getDefaultDenomination();
        // With only one amount there is nothing to choose, so the picker is hidden and the
        // recharge button is clicked in code, which starts payment at once.
        if (getGridDenomination().length == 1) {
            this.mDenominationHint.setVisibility(View.GONE);
            this.mDenominationGrid.setVisibility(View.GONE);
            selectDenomination(defaultDenomination);
            this.mRechargeButton.performClick();
        } else {
            this.mDenominationHint.setVisibility(View.VISIBLE);
            this.mDenominationGrid.setVisibility(View.VISIBLE);
            selectDenomination(defaultDenomination);
        }
    }

    protected void handleNormalMode() {
        super.handleNormalMode();
        selectDenomination(getDefaultDenomination());
    }

    /**
     * In quick mode, returns the first grid value, in grid order, that covers the price converted
     * with mibiToRMB; otherwise it falls back to the last value. For grid {10, 20, 50}, a
     * converted price of 15 gives 20 and 60 gives 50. In normal mode it always returns grid[0].
     */
    protected long getDefaultDenomination() {
        long defaultDenomination;
        long[] grid = getGridDenomination();
        if (this.mQuick) {
            defaultDenomination = grid[(grid.length - 1)];
            for (long d : grid) {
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
        // Null until the first recharge has started an adapter, so results arriving before that
        // are ignored here.
        if (mCurrentTaskAdapter != null)
            mCurrentTaskAdapter.handleResult(requestCode, resultCode, data);
    }

    protected void onStartRecharge(long denomination) {
        String payId = (String) this.mPayIdMap.get(Long.valueOf(denomination));
        // A non-positive fee or a fee without a pay id returns silently, with no error shown.
        if ((denomination <= 0L) || (TextUtils.isEmpty(payId)))
            return;

        // The adapter is chosen once and reused for later recharges. An unknown channel shows
        // error code 6 and leaves the adapter null, so every later tap repeats this check.
        if (mCurrentTaskAdapter == null) {
            if (TextUtils.equals(mMessageChannel, "MOBILEMSGPAY")) {
                mCurrentTaskAdapter = new MobileMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else if (TextUtils.equals(mMessageChannel, "WOUNICOMMSGPAY")) {
                mCurrentTaskAdapter = new UnicomWoShopMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else if (TextUtils.equals(mMessageChannel, "TELCOMMSGPAY")) {
                mCurrentTaskAdapter = new TelecomMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else if (TextUtils.equals(mMessageChannel, "APITELCOMMSGPAY")) {
                mCurrentTaskAdapter = new APITelecomMSGPayTaskAdapter(this, this, mSession,
                        getTaskManager());
            } else {
                showError(R.string.mibi_msg_error, 6);
                return;
            }
        }
        // The channel string is what fills the adapter's mobileType parameter.
        mCurrentTaskAdapter.start(payId, denomination, mMessageChannel);
    }

    protected long mibiToRMB(long amount) {
        // Multiplies before dividing, so truncation happens only at the end. With mMoney 1 and
        // mMibi 10, 15 gives 15*1/10 = 1.
        return amount * this.mMoney / this.mMibi;
    }

    protected long RMBToMibi(long amount) {
        // With mMibi 10 and mMoney 1, 5 gives 50; with mMibi 1 and mMoney 2, 1 gives 0 after
        // integer division.
        return amount * this.mMibi / this.mMoney;
    }

    protected int getContentRes() {
        return R.layout.mibi_msg_pay;
    }

    protected void onTrackRechargeClicked() {
        // Click event tagged with the parent name and scenario, matching the keys used by the
        // adapters' preorder and order events.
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

    /**
     * Common order flow for every message channel: start stores the request fields,
     * onPrepareParameters sends them, the pre and post connection hooks manage the progress UI,
     * and the typed success and error handlers are overridden per channel. handleResult receives
     * the activity results forwarded by the outer activity.
     */
    abstract static class MessagePayTaskAdapter extends BasePaymentTaskAdapter
    {
        protected long mDenomination;
        protected String mPayId;
        protected String mChargeOrderId = "";

        protected String mTradeID;
        protected String mMobileType;
        protected String mMarketType;
        protected String mMarketVerify;

        final MessageActivity messageActivity;

        public MessagePayTaskAdapter(MessageActivity activity, Context context, TaskManager tm, MessagePayTask task)
        {
            super(context, tm, task);
            messageActivity = activity;
        }

        // Routes the generic error result to the typed handler below.
        protected void handleError(String message, int errorCode, BaseErrorHandleTask.Result result)
        {
            handleError(message, errorCode, (MessagePayTask.Result) result);
        }

        // Routes the generic result to the typed handler below.
        protected void handleSuccess(BasePaymentTask.Result result)
        {
            handleSuccess((MessagePayTask.Result) result);
        }

        /**
         * Every field must be set before start(), because the request built by onPrepareParameters
         * reads them.
         */
        protected void start(String payId, long denomination, String mobileType)
        {
            this.mDenomination = denomination;
            this.mPayId = payId;
            this.mMobileType = mobileType;
            this.mMarketType = messageActivity.getMarketType();
            this.mMarketVerify = messageActivity.getMarketVerify();
            mTradeID = messageActivity.getTradeID();
            start();
        }

        /**
         * verify is added only when non-empty; the other fields are added even if they are null.
         */
        protected SortedParameter onPrepareParameters() 
        {
            SortedParameter parameters = new SortedParameter();
            parameters.add("chargeFee", this.mDenomination);
            parameters.add("mobileType", this.mMobileType);
            parameters.add("payId", this.mPayId);
            parameters.add("marketType", mMarketType);
            parameters.add("tradeId", mTradeID);
            if (!TextUtils.isEmpty(mMarketVerify)) {
                parameters.add("verify", mMarketVerify);
            }
            return parameters;
        }

        /**
         * Logs a preorder event, then disables the recharge button and shows a non-cancelable
         * dialog, so no second order can be started while this request runs.
         */
        protected void onPreConnection() 
        {
            Map event = Maps.newHashMap();
            event.put("type", "preorder");
            event.put("parent", messageActivity.getParentName());
            event.put("scenario", messageActivity.getRechargeScenario());
            messageActivity.mSession.trackEvent(event);

            messageActivity.mRechargeButton.setEnabled(false);
            messageActivity.mDialog = new ProgressDialog(messageActivity);
            messageActivity.mDialog.setMessage(messageActivity.getString(R.string.mibi_progress_msg_creating));
            messageActivity.mDialog.setCancelable(false);
            messageActivity.mDialog.show();
        }

        protected boolean onPostConnection() 
        {
            // Undoes the UI changes made in onPreConnection on the shared activity fields.
            messageActivity.mRechargeButton.setEnabled(true);
            messageActivity.mDialog.dismiss();
            return true;
        }

        protected void handleError(String message, int errorCode, MessagePayTask.Result result) 
        {
            // Errors are shown on the activity with the server message and code unchanged.
            messageActivity.showError(message, errorCode);
        }

        protected void handleSuccess(MessagePayTask.Result result) 
        {
            // Channel subclasses call this first, so the order event is logged for every channel
            // before its own handling.
            Map event = Maps.newHashMap();
            event.put("type", "order");
            event.put("parent", messageActivity.getParentName());
            event.put("scenario", messageActivity.getRechargeScenario());
            messageActivity.mSession.trackEvent(event);
        }

        protected abstract void handleResult(int requestCode, int resultCode, Intent data);
    }

    static class MobileMSGPayTaskAdapter extends
            MessagePayTaskAdapter {
        public MobileMSGPayTaskAdapter(MessageActivity activity,
                Context context, Session session,
                TaskManager tm) {
            super(activity, context, tm,
                    new MobileMSGPayTask(context, session));
        }

        /**
         * Returns false for every error code and does nothing else.
         */
        private HuafubaoListener mHuafubaoListener = new HuafubaoListener() {
            public boolean onError(int code, String message) {
                return false;
            }
        };

        // Routes the generic result to the typed handler below.
        protected void handleSuccess(BasePaymentTask.Result result) {
            handleSuccess((MobileMSGPayTask.Result) result);
        }

        protected void handleSuccess(MessagePayTask.Result result) {
            handleSuccess((MobileMSGPayTask.Result) result);
        }

        protected void handleSuccess(MobileMSGPayTask.Result result) {
            super.handleSuccess(result);

            // Kept so that handleResult can report this order once the SDK reports success.
            mChargeOrderId = result.mChargeOrderId;
            Huafubao huafubao = new Huafubao(messageActivity,
                    mHuafubaoListener);
            Map map = new HashMap();
            map.put("merId", result.mMerchantId);
            map.put("goodsId", result.mGoodsId);
            map.put("orderId", result.mOrderId);
            map.put("merDate", result.mMerDate);
            map.put("amount", result.mAmount);
            map.put("merPriv", result.mMerPriv);
            map.put("expand", result.mExpand);
            map.put("goodsInf", result.mGoodsInfo);
            // The map keys are the request fields the SDK reads, each filled from the matching
            // server result field.
            huafubao.setRequest(map, true);

            // Integer conversion can give 0 for small amounts, in which case no notification is
            // shown.
            long mibi = messageActivity.RMBToMibi(mDenomination);
            if (mibi != 0L)
                messageActivity.showNotification(mibi);
        }

        protected void handleResult(int requestCode, int resultCode, Intent data) {
            // Only requestCode 5554 is handled; other results are ignored by this adapter.
            if (requestCode != 5554)
                return;

            // On success the currently selected grid amount is reported, and nothing is reported
            // if no order id was stored. A missing intent or a false "succ" counts as failure and
            // shows error 11.
            if ((data != null) && (data.getBooleanExtra("succ", false))) {
                if (!TextUtils.isEmpty(mChargeOrderId))
                    messageActivity.onPayFinished(mChargeOrderId,
                            messageActivity.getSelectedDenomination());
            } else {
                messageActivity.showError(R.string.mibi_msg_error, 11);
                // In direct-consume mode a failed payment closes the screen with RESULT_ABANDON
                // instead of returning to the grid.
                if (messageActivity.mDirectConsume) {
                    messageActivity.setResult(BaseRechargeActivity.RESULT_ABANDON);
                    messageActivity.finish();
                }
            }
        }
    }

    /**
     * Channel adapter that also sends the device IMEI and MAC, then opens UnicomMSGPayActivity
     * with the server result.
     */
    static class UnicomWoShopMSGPayTaskAdapter extends
            MessagePayTaskAdapter {
        private String mIMEI;
        private String mMAC;

        public UnicomWoShopMSGPayTaskAdapter(MessageActivity activity,
                Context context, Session session,
                TaskManager tm) {
            super(activity, context, tm,
                    new UnicomMSGPayTask(context, session));
        }

        // Routes the generic result to the typed handler below.
        protected void handleSuccess(BasePaymentTask.Result result) {
            handleSuccess((UnicomMSGPayTask.Result) result);
        }

        protected void handleSuccess(MessagePayTask.Result result) {
            handleSuccess((UnicomMSGPayTask.Result) result);
        }

        protected void start(String payId, long denomination, String mobileType) {
            // Read before super.start(), because super.start() runs the request that calls
            // onPrepareParameters.
            mIMEI = Client.IMEI;
            mMAC = Client.MAC;
            super.start(payId, denomination, mobileType);
        }

        protected SortedParameter onPrepareParameters() {
            SortedParameter parameters = super.onPrepareParameters();
            parameters.add("imei", mIMEI);
            parameters.add("mac", mMAC);
            return parameters;
        }

        protected void handleSuccess(UnicomMSGPayTask.Result result) {
            super.handleSuccess(result);

            long mibi = messageActivity.RMBToMibi(mDenomination);
            Intent intent = new Intent(messageActivity,
                    UnicomMSGPayActivity.class);
            Bundle args = new Bundle();
            args.putCharSequence("chargeOrderId", result.mChargeOrderId);
            args.putLong("payment_denomination", mDenomination);
            args.putLong("payment_mibi", mibi);

            // The whole result is passed as a Parcelable, so the next activity gets every field
            // the server returned.
            args.putParcelable("unicom_msg_pay_content", result);
            intent.putExtras(args);
            messageActivity.startRechargeActivity(intent);
        }

        protected void handleResult(int requestCode, int resultCode, Intent data) {
            // Only a canceled return from the launched activity in direct-consume mode closes this
            // screen as abandoned; any other result leaves it open.
            if ((requestCode == BaseRechargeActivity.REQUEST_BACK_TYPE)
                    && (resultCode == BaseRechargeActivity.RESULT_CANCELED)
                    && (messageActivity.mDirectConsume)) {
                messageActivity.setResult(BaseRechargeActivity.RESULT_ABANDON);
                messageActivity.finish();
            }
        }
    }

    /**
     * Channel adapter that opens TelecomMSGPayActivity with the SMS text and number returned by
     * the server.
     */
    static class TelecomMSGPayTaskAdapter extends
            MessagePayTaskAdapter {
        public TelecomMSGPayTaskAdapter(MessageActivity activity,
                Context context, Session session,
                TaskManager tm) {
            super(activity, context, tm,
                    new TelecomMSGPayTask(context, session));
        }

        // Routes the generic result to the typed handler below.
        protected void handleSuccess(BasePaymentTask.Result result) {
            handleSuccess((TelecomMSGPayTask.Result) result);
        }

        protected void handleSuccess(MessagePayTask.Result result) {
            handleSuccess((TelecomMSGPayTask.Result) result);
        }

        protected void handleSuccess(TelecomMSGPayTask.Result result) {
            super.handleSuccess(result);

            long mibi = messageActivity.RMBToMibi(mDenomination);
            Intent intent = new Intent(messageActivity,
                    TelecomMSGPayActivity.class);
            Bundle args = new Bundle();
            args.putCharSequence("chargeOrderId", result.mChargeOrderId);
            args.putCharSequence("sms_message", result.mSMSMessage);
            args.putCharSequence("sms_number", result.mSMSNumber);
            args.putLong("payment_denomination", mDenomination);
            args.putLong("payment_mibi", mibi);
            // Tells the shared TelecomMSGPayActivity which extras to read, because both telecom
            // adapters launch it with different keys.
            args.putString("payment_msgpay_channel", "TELCOMMSGPAY");
            intent.putExtras(args);
            messageActivity.startRechargeActivity(intent);
        }

        protected void handleResult(int requestCode, int resultCode, Intent data) {
            if ((requestCode == BaseRechargeActivity.REQUEST_BACK_TYPE)
                    && (resultCode == BaseRechargeActivity.RESULT_CANCELED)
                    && (messageActivity.mDirectConsume)) {
                messageActivity.setResult(BaseRechargeActivity.RESULT_ABANDON);
                messageActivity.finish();
            }
        }
    }

    /**
     * Channel adapter that opens the same TelecomMSGPayActivity, but with message content and
     * sender number under different keys.
     */
    static class APITelecomMSGPayTaskAdapter extends
            MessagePayTaskAdapter {
        public APITelecomMSGPayTaskAdapter(MessageActivity activity,
                Context context, Session session,
                TaskManager tm) {
            super(activity, context, tm,
                    new APITelecomMSGPayTask(context, session));
        }

        // Routes the generic result to the typed handler below.
        protected void handleSuccess(BasePaymentTask.Result result) {
            handleSuccess((APITelecomMSGPayTask.Result) result);
        }

        protected void handleSuccess(MessagePayTask.Result result) {
            handleSuccess((APITelecomMSGPayTask.Result) result);
        }

        protected void handleSuccess(APITelecomMSGPayTask.Result result) {
            super.handleSuccess(result);

            long mibi = messageActivity.RMBToMibi(mDenomination);
            Intent intent = new Intent(messageActivity, TelecomMSGPayActivity.class);
            Bundle args = new Bundle();
            args.putCharSequence("chargeOrderId", result.mChargeOrderId);
            args.putCharSequence("message_content", result.mMessageContent);
            args.putCharSequence("sender_number", result.mSenderNumber);
            args.putLong("payment_denomination", mDenomination);
            args.putLong("payment_mibi", mibi);
            args.putString("payment_msgpay_channel", "APITELCOMMSGPAY");
            intent.putExtras(args);
            messageActivity.startRechargeActivity(intent);
        }

        /**
         * Same abandon rule as the other activity-launching adapters.
         */
        protected void handleResult(int requestCode, int resultCode, Intent data) {
            if ((requestCode == BaseRechargeActivity.REQUEST_BACK_TYPE)
                    && (resultCode == BaseRechargeActivity.RESULT_CANCELED)
                    && (messageActivity.mDirectConsume)) {
                messageActivity.setResult(BaseRechargeActivity.RESULT_ABANDON);
                messageActivity.finish();
            }
        }
    }
}
