package com.xiaomi.payment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.model.BankCard;

/**
 * A row of the bank card list: a saved card, or the choice of another card.
 */
public class BankCallCardItem extends LinearLayout {
    private BankCard mBankCard;

    /**
     * This two-argument constructor is the one used when the row is inflated from XML.
     */
    public BankCallCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 for the first row, 2 for the last; every row has the same background here.
     */
    public void setPosition(int position) {
    }

    public void setBankCard(BankCard card, Context context) {
        mBankCard = card;
        // card must be non-null. The title is built from the bank name and the last digits.
        setTitle(context.getString(R.string.mibi_bankcard_title, card.mBankName, card.mTailNum));
    }

    public BankCard getBankCard() {
        return mBankCard;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.card_title)).setText(title);
    }

    /**
     * A null listener hides the arrow.
     */
    public void setArrowClickListener(View.OnClickListener listener) {
        View arrow = findViewById(R.id.card_arrow);
        arrow.setOnClickListener(listener);
        arrow.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }
}
