/*
 * Supplies CommonGrid with one text cell per carrier entry, showing the entry's title; the untyped
 * getView override narrows each data element and delegates to the typed overload.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.payment.R.layout;
import com.xiaomi.payment.task.RechargeTypeTask.Result.CardPayRechargeItem.SingleCarrierInfo;

public class CarrierGrid extends CommonGrid {
    public CarrierGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View getView(Object data) {
        return getView((SingleCarrierInfo) data);
    }

    protected View getView(SingleCarrierInfo carrier) {
        // Inflated with this grid as parent for layout params but not attached, since CommonGrid
        // adds the returned view itself.
        TextView view = (TextView) LayoutInflater.from(getContext())
                .inflate(layout.mibi_grid_item, this, false);
        view.setText(carrier.title);
        return view;
    }
}
