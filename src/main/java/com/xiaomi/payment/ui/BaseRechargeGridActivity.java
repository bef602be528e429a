/*
 * Base for recharge screens that take an amount either from a grid of denominations or from an
 * edit field, with a disabled second field showing that amount converted by RMBToMibi.
 * handleIntent reads the allowed range and the grid amounts from the intent; handleCreate inflates
 * the subclass layout and wires the grid and edit listeners, which both write
 * mSelectedDenomination. The recharge button lets the subclass track the click, rejects a negative
 * selection with a toast giving the range, and otherwise passes the amount to onStartRecharge.
 * Subclasses supply the layout, the recharge action and the tracking.
 */
package com.xiaomi.payment.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGrid;
import com.xiaomi.payment.component.DenominationEditText;
import com.xiaomi.payment.component.DenominationGrid;
import com.xiaomi.payment.data.PaymentUtils;

import java.util.ArrayList;

public abstract class BaseRechargeGridActivity extends BaseRechargeMethodActivity {

    protected TextView mDenominationHint;
    protected DenominationGrid mDenominationGrid;
    protected DenominationEditText mDenominationEdit;
    protected DenominationEditText mDenominationMibiEdit;
    protected Button mRechargeButton;

    private long mMinDenomination;
    private long mMaxDenomination;
    private long[] mDenominations;
    /**
     * Used when the intent carries no amounts; getGridDenomination then returns this same shared
     * array.
     */
    protected final static long[] DEFAULT_DENOMINATION = { 1000, 5000, 10000, 50000, 100000, 200000 };
    /**
     * -1 means nothing chosen yet; the edit listener can also store a negative value for invalid
     * input, and the button rejects any negative value.
     */
    long mSelectedDenomination = -1;
    protected ProgressDialog mDialog;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        // Must come before the findViewById calls; the two edit fields are null-checked below
        // because findViewById returns null when the layout lacks them.
        setContentView(getContentRes());
        mDenominationHint = (TextView) findViewById(R.id.denomination_hint);
        mDenominationGrid = (DenominationGrid) findViewById(R.id.denomination);
        mDenominationEdit = (DenominationEditText) findViewById(R.id.denomination_edit);
        mDenominationMibiEdit = (DenominationEditText) findViewById(R.id.denomination_mibi_edit);
        mRechargeButton = (Button) findViewById(R.id.button_recharge);

        // Reads mDenominations, and below the min and max, all set by handleIntent, so that must
        // already have run; a null array would throw in the loop.
        mDenominationGrid.setData(getGridDenominationAsList());
        mDenominationGrid.setOnSelectionChangeListener(new CommonGrid.OnSelectionChangeListener<Long>() {
            @Override
            public void onChange(Long denomination) {
                mSelectedDenomination = denomination;
                if (mDenominationEdit != null) {
                    mDenominationEdit.setDenomination(denomination);
                }
                if (mDenominationMibiEdit != null) {
                    mDenominationMibiEdit.setDenomination(RMBToMibi(denomination));
                }
                PaymentUtils.showSoftInputMethod(BaseRechargeGridActivity.this, mDenominationEdit, false);
            }
        });
        mRechargeButton.setOnClickListener(mRechargeButtonClickListener);
        if (mDenominationEdit != null) {
            mDenominationEdit.setEnabled(true);
            mDenominationEdit.setMaxDenomination(getMaxDenomination());
            mDenominationEdit.setMinDenomination(getMinDenomination());
            mDenominationEdit.setDenominationEditChangedListener(new DenominationEditText.DenominationEditChangedListener() {
                @Override
                public void onChange(long denomination) {
                    mSelectedDenomination = denomination;
                    // The Mibi field follows a typed amount too, and is empty while that is not valid.
                    if (mDenominationMibiEdit != null) {
                        mDenominationMibiEdit.setText(denomination < 0 ? "" : PaymentUtils.getSimplePrice(RMBToMibi(denomination)));
                    }
                    Long selected = (Long) mDenominationGrid.getSelected();
                    // selected is unboxed, so values are compared, not references: a typed amount
                    // that differs from the grid cell clears the grid selection, while typing the
                    // cell's own value keeps it.
                    if (selected != null && denomination != selected) {
                        mDenominationGrid.clearSeleted();
                    }
                }
            });
        }

        if (mDenominationMibiEdit != null) {
            // Display only; it is filled from the grid and the amount field.
            mDenominationMibiEdit.setEnabled(false);
        }
    }
    
    @Override
    protected boolean handleIntent() {
        Intent intent = getIntent();
        mMinDenomination = intent.getLongExtra("payment_min_denomination", 1);
        mMaxDenomination = intent.getLongExtra("payment_max_denomination", 200000);
        // The default amounts when the intent gives none.
        mDenominations = intent.getLongArrayExtra("payment_denominations");
        if (mDenominations == null) {
            mDenominations = DEFAULT_DENOMINATION;
        }
        return super.handleIntent();
    }

    @Override
    protected void handleQuickMode() {
        // Quick mode shows the same views as normal mode, then preselects getDefaultDenomination.
        handleNormalMode();
        selectDenomination(getDefaultDenomination());
    }

    @Override
    protected void handleNormalMode() {
        mDenominationHint.setVisibility(View.VISIBLE);
        mDenominationGrid.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener mRechargeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracking runs first, so subclasses see every click even when the amount is then
            // rejected.
            onTrackRechargeClicked();

            long selectedDenomination = getSelectedDenomination();
            if (selectedDenomination < 0) {
                Toast.makeText(BaseRechargeGridActivity.this,
                        getString(R.string.mibi_recharge_grid_error_denomination, PaymentUtils.getSimplePrice(getMinDenomination()),
                                PaymentUtils.getSimplePrice(getMaxDenomination())), Toast.LENGTH_SHORT).show();
                return;
            }

            onStartRecharge(selectedDenomination);
        }
    };

    private ArrayList<Long> getGridDenominationAsList() {
        ArrayList<Long> gridLongs = new ArrayList<Long>();
        long[] gridDenominations = getGridDenomination();
        for (long denomination : gridDenominations) {
            gridLongs.add(denomination);
        }
        return gridLongs;
    }

    protected long[] getGridDenomination() {
        return mDenominations;
    }

    protected long getMinDenomination() {
        return mMinDenomination;
    }

    protected long getMaxDenomination() {
        return mMaxDenomination;
    }

    protected void selectDenomination(long denomination) {
        // Amounts outside the range are ignored with no message, and mSelectedDenomination is not
        // written here directly.
        if (denomination >= getMinDenomination() && denomination <= getMaxDenomination()) {
            mDenominationGrid.setSelected(denomination);
            if (mDenominationEdit != null) {
                mDenominationEdit.setDenomination(denomination);
            }
            if (mDenominationMibiEdit != null) {
                mDenominationMibiEdit.setDenomination(RMBToMibi(denomination));
            }
        }
    }

    protected long getDefaultDenomination() {
        long minDenomination = getMinDenomination();
        long maxDenomination = getMaxDenomination();
        // In quick mode the price converted by mibiToRMB is clamped: with range 1..200000, a price
        // of 500 gives 500 and 300000 gives 200000, but a price below the minimum, say 0, leaves
        // 1. Outside quick mode the minimum is returned.
        if (mQuick) {
            long price = mibiToRMB(mPrice);
            if (price >= minDenomination) {
                if (price <= maxDenomination) {
                    minDenomination = price;
                } else {
                    minDenomination = maxDenomination;
                }
            }
        }

        return minDenomination;
    }

    protected long getSelectedDenomination() {
        return mSelectedDenomination;
    }

    protected abstract int getContentRes();

    protected abstract void onStartRecharge(long denomination);

    protected abstract void onTrackRechargeClicked();

}
