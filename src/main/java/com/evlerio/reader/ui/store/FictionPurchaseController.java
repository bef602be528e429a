/*
 * Popup that offers ways to buy a serialized book: a single first chapter, per-batch chapter
 * bundles, the current item, or the whole book. The main constructor inflates one layout and picks
 * either the whole-book row or the chapter-bundle rows from fullPrice. It then wires click
 * listeners and fills the prices in either the NorlaTix unit style or the yuan style. The
 * first-chapter constructor delegates to it and then reveals and fills the first row.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlerio.R;
import com.evlerio.reader.domain.payment.PaymentManager;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.general.PopupDialog;
import com.evlerio.reader.ui.general.UiUtils;

public class FictionPurchaseController extends PopupDialog {
    /**
     * This initializer runs after super(context), so getContext() is already usable.
     */
    private View contentView = LayoutInflater.from(getContext()).inflate(R.layout.store__fiction_purchase_view, null);
    private View firstItemView;

    public FictionPurchaseController(Context context, FictionPurchase[] purchases, float dkPrice, float oldDkPrice, float fullPrice, FictionPurchaseListener listener) {
        this(context, false, purchases, dkPrice, oldDkPrice, fullPrice, listener);
    }

    public FictionPurchaseController(Context context, boolean getNextChapter, FictionPurchase[] purchases, float dkPrice, float oldDkPrice, float fullPrice, FictionPurchaseListener listener) {
        super(context);
        setContentView(this.contentView);
        ((DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__title)).setText(R.string.store__fiction_purchase_view__title);
        this.firstItemView = this.contentView.findViewById(R.id.store__fiction_purchase_view__first);
        this.firstItemView.setVisibility(View.GONE);
        LinearLayout secondItemViewGroup = (LinearLayout) this.contentView.findViewById(R.id.store__fiction_purchase_view__next_chapters);
        View fourthItemView = this.contentView.findViewById(R.id.store__fiction_purchase_view__fourth);
        // A positive full price shows only the whole-book row. Otherwise the bundle list is shown
        // and filled.
        if (fullPrice > 0.0f) {
            fourthItemView.setVisibility(View.VISIBLE);
            secondItemViewGroup.setVisibility(View.GONE);
        } else {
            fourthItemView.setVisibility(View.GONE);
            secondItemViewGroup.setVisibility(View.VISIBLE);
            // With getNextChapter set, bundles are skipped when the first purchase has exactly one
            // chapter; purchases must then be non-empty. When getNextChapter is false,
            // purchases[0] is not read.
            if (!(getNextChapter && purchases[0].chapterIds.size() == 1)) {
                for (int i = 0; i < purchases.length; i++) {
                    FictionPurchase purchase = purchases[i];
                    // The label follows the array index, so LABELS needs at least purchases.length
                    // entries. A purchase with no chapters is skipped but still uses up its index.
                    String buyWhere = "Follow-" + FollowPurchaseLabels.LABELS[i];
                    if (purchase.chapterIds.size() > 0) {
                        View secondItemView = LayoutInflater.from(getContext()).inflate(R.layout.store__fiction_purchase_item_view, null);
                        secondItemView.setOnClickListener(new PurchaseSecondItemListener(this, buyWhere, listener, purchase));
                        DkLabelView secondItemLeft = (DkLabelView) secondItemView.findViewById(R.id.store__fiction_purchase_view__second_left);
                        DkLabelView secondItemRight = (DkLabelView) secondItemView.findViewById(R.id.store__fiction_purchase_view__second_right);
                        DkLabelView secondItemRight2 = (DkLabelView) secondItemView.findViewById(R.id.store__fiction_purchase_view__second_right2);
                        secondItemRight.setContentMode(DkLabelView.ContentMode.NUM);
                        secondItemLeft.setText(String.format(getContext().getString(R.string.store__fiction_purchase_view__second), new Object[]{Integer.valueOf(purchase.chapterIds.size())}));
                        if (PaymentManager.get().isNorlaTix()) {
                            // Bundle prices are whole units divided by 100, so 1250 shows as
                            // 12.50.
                            secondItemRight.setText(String.format("%.2f", new Object[]{Float.valueOf(((float) purchase.price) / 100.0f)}));
                            secondItemRight2.setText(R.string.store__shared__xiaomi_unit);
                        } else {
                            secondItemRight.setText(context.getString(R.string.store__shared__yuan) + String.format("%.2f", new Object[]{Float.valueOf(((float) purchase.price) / 100.0f)}));
                        }
                        // Each bundle row is full width and 50dp tall, converted to pixels.
                        secondItemViewGroup.addView(secondItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dip2px(getContext(), 50.0f)));
                    }
                }
            }
        }
        // The whole-book and current-item listeners are set even when their rows are hidden.
        fourthItemView.setOnClickListener(new PurchaseFourthItemListener(this, listener));
        DkLabelView fourthItemRight = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__fourth_right);
        DkLabelView fourthItemRight2 = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__fourth_right2);
        DkLabelView fourthItemRight3 = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__fourth_right3);
        DkLabelView fourthItemRightSymbol = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__fourth_right4);
        fourthItemRight.setContentMode(DkLabelView.ContentMode.NUM);
        fourthItemRight3.setContentMode(DkLabelView.ContentMode.NUM);
        View thirdItemView = this.contentView.findViewById(R.id.store__fiction_purchase_view__third);
        thirdItemView.setOnClickListener(new PurchaseThirdItemListener(this, listener));
        DkLabelView thirdItemRight = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__third_right);
        DkLabelView thirdItemRight2 = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__third_right2);
        thirdItemRight.setContentMode(DkLabelView.ContentMode.NUM);
        // The NorlaTix branch returns early, skipping the yuan formatting below. dkPrice,
        // fullPrice and oldDkPrice are formatted as given, without dividing by 100.
        if (PaymentManager.get().isNorlaTix()) {
            thirdItemRight.setText(String.format("%.2f", new Object[]{Float.valueOf(dkPrice)}));
            thirdItemRight2.setText(R.string.store__fiction_detail_view__xiami_price_suffix);
            fourthItemRight.setText(String.format(" / %.2f", new Object[]{Float.valueOf(fullPrice)}));
            fourthItemRight2.setText(R.string.store__fiction_detail_view__xiaomi_all_price_suffix);
            fourthItemRight3.setText(String.format("%.2f", new Object[]{Float.valueOf(oldDkPrice)}));
            fourthItemRight3.setPaintFlags(17);
            fourthItemRightSymbol.setVisibility(View.VISIBLE);
            fourthItemRightSymbol.setPaintFlags(17);
            return;
        }
        thirdItemRight.setText(context.getString(R.string.store__shared__yuan) + String.format("%.2f", new Object[]{Float.valueOf(dkPrice)}));
        thirdItemRight2.setText(R.string.store__fiction_detail_view__price_suffix);
        fourthItemRight.setText(" / " + context.getString(R.string.store__shared__yuan) + String.format("%.2f", new Object[]{Float.valueOf(fullPrice)}));
        fourthItemRight3.setText(context.getString(R.string.store__shared__yuan) + String.format("%.2f", new Object[]{Float.valueOf(oldDkPrice)}));
        fourthItemRight3.setPaintFlags(17);
        fourthItemRightSymbol.setVisibility(View.GONE);
    }

    /**
     * Passes true for getNextChapter, so bundle rows are dropped when the first other purchase
     * holds a single chapter. The first-chapter row is then shown and priced.
     */
    public FictionPurchaseController(Context context, FictionPurchase firstPurchase, FictionPurchase[] otherPurchases, float dkPrice, float oldDkPrice, float fullPrice, FictionPurchaseListener listener) {
        this(context, true, otherPurchases, dkPrice, oldDkPrice, fullPrice, listener);
        this.firstItemView.setVisibility(View.VISIBLE);
        this.firstItemView.setOnClickListener(new PurchaseFirstItemListener(this, listener, firstPurchase));
        DkLabelView firstItemRight = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__first_right);
        DkLabelView firstItemRight2 = (DkLabelView) this.contentView.findViewById(R.id.store__fiction_purchase_view__first_right2);
        firstItemRight.setContentMode(DkLabelView.ContentMode.NUM);
        if (PaymentManager.get().isNorlaTix()) {
            // Same price conversion as the bundle rows: price / 100 with two decimals.
            firstItemRight.setText(String.format("%.2f", new Object[]{Float.valueOf(((float) firstPurchase.price) / 100.0f)}));
            firstItemRight2.setText(R.string.store__shared__xiaomi_unit);
            return;
        }
        firstItemRight.setText(context.getString(R.string.store__shared__yuan) + String.format("%.2f", new Object[]{Float.valueOf(((float) firstPurchase.price) / 100.0f)}));
    }

    public enum FictionBuyMode {
        BATCH_CHAPTER,
        CHAPTER,
        ENTIRE_BOOK
    }
}
