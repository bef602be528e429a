/*
 * Supplies CommonGrid with one text cell per amount: each Long item is formatted by
 * PaymentUtils.getSimplePrice and inserted into the recharge denomination string resource.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.payment.R.layout;
import com.xiaomi.payment.R.string;
import com.xiaomi.payment.data.PaymentUtils;

public class DenominationGrid extends CommonGrid {
    public DenominationGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View getView(Object data) {
        return getView((Long) data);
    }

    protected View getView(Long denomination) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layout.mibi_grid_item, this, false);
        // The item must be a non-null Long, since unboxing a null throws before any formatting.
        view.setText(getContext().getString(string.mibi_recharge_denomination, new Object[]{PaymentUtils.getSimplePrice(denomination.longValue())}));
        return view;
    }
}
