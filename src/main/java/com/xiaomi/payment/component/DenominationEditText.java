/*
 * A text watcher runs parseDenomination after every edit, typed or set through setDenomination,
 * and hands the result to the listener. The minimum and maximum must be set before the text
 * changes for the bounds to apply. setDenomination formats fen back into yuan text with
 * PaymentUtils.getSimplePrice, and that text feeds straight back through the same parse.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xiaomi.payment.data.PaymentUtils;

import java.math.BigDecimal;

/**
 * An amount field in yuan. Its listener gets the amount in fen, or -1 when the text is empty, not
 * an amount, or outside the minimum and maximum.
 */
public class DenominationEditText extends EditText {

    public interface DenominationEditChangedListener {
        void onChange(long denomination);
    }

    /**
     * Bounds are in fen and inclusive; the default minimum of 1 makes a zero amount report -1.
     */
    private long mMinDenomination = 1;
    private long mMaxDenomination = Long.MAX_VALUE;
    private DenominationEditChangedListener mListener;

    public DenominationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onChange(parseDenomination(s.toString()));
                }
            }
        });
    }

    private long parseDenomination(String text) {
        long denomination;
        try {
            // Parses yuan, shifts two places to fen and demands an exact long. "12.34" gives 1234,
            // while "12.345" gives 1234.5 and throws, as do blank text and "abc"; the catch turns
            // each of these into -1.
            denomination = new BigDecimal(text.trim()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
        // With a minimum of 100 and a maximum of 50000, "0.5" gives 50 and is rejected, and "20"
        // gives 2000 and passes.
        if (denomination < mMinDenomination || denomination > mMaxDenomination) {
            return -1;
        }
        return denomination;
    }

    public void setDenomination(long denomination) {
        setText(PaymentUtils.getSimplePrice(denomination));
    }

    public void setMinDenomination(long min) {
        mMinDenomination = min;
    }

    public void setMaxDenomination(long max) {
        mMaxDenomination = max;
    }

    public void setDenominationEditChangedListener(DenominationEditChangedListener listener) {
        mListener = listener;
    }
}
