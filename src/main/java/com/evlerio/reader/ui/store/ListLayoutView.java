/*
 * Builds one child view per adapter item inside a vertical LinearLayout, with no scrolling of its
 * own. setAdapter registers a DataSetObserver and calls rebuildItems, which removes every child
 * and asks the adapter for a fresh view for each position; later data changes run the same rebuild
 * through the observer. Each item view carries its position as a tag, and the click handler reads
 * that tag to call the item click listener. An optional divider drawable adds its intrinsic height
 * under each child in onMeasure, pushes children down in onLayout and is painted below them in
 * draw.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evlerio.core.ui.UiUtils;

public class ListLayoutView extends LinearLayout {
    private final DataSetObserver dataObserver;
    private BaseAdapter adapter = null;
    /**
     * Package-visible so ItemClickHandler can read it; while it is null, clicks on items do
     * nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = null;
    /**
     * Caps how many adapter items become child views; -1 means no cap.
     */
    private int maxItemCount = -1;
    private Drawable dividerDrawable = null;
    private boolean dividerOnLast = false;

    public ListLayoutView(Context context) {
        this(context, null);
    }

    public ListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // The observer is created once and reused, so setAdapter can unregister it from the old
        // adapter before registering it with the new one.
        dataObserver = new AdapterDataObserver(this);
        // Without this flag the framework may skip this view's draw pass, and the dividers painted
        // in draw would not appear.
        setWillNotDraw(false);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);

        this.adapter = adapter;

        this.adapter.registerDataSetObserver(dataObserver);
        // Rebuilding right away replaces any children built from the previous adapter.
        rebuildItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public final void setRowDivider(int resId) {
        setRowDivider(getResources().getDrawable(resId));
    }

    public final void setRowDivider(Drawable divider) {
        dividerDrawable = divider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int maxWidth = horizontalPadding;
        // Starts as the vertical padding and then adds up the total measured height.
        int height = getPaddingTop() + getPaddingBottom();
        if (getChildCount() > 0) {
            // children are measured without a height limit so they take their full height
            if (MeasureSpec.AT_MOST == MeasureSpec.getMode(heightMeasureSpec)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);

                // The running height is passed as heightUsed, so a bounded height spec shrinks for
                // each later child; an UNSPECIFIED spec is not affected.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, height);
                height += child.getMeasuredHeight();
                if (dividerDrawable != null) {
                    // Every child, the last one included, reserves one divider height; e.g. three
                    // 50px children with a 1px divider and no padding measure 153px tall.
                    height += dividerDrawable.getIntrinsicHeight();
                }
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + horizontalPadding);
            }
        }
        // The width spec's mode and size are not applied here: the width is the widest child plus
        // horizontal padding.
        setMeasuredDimension(maxWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Super places the children back to back, so the loop below opens gaps for the dividers.
        super.onLayout(changed, l, t, r, b);

        int dividerHeight = dividerDrawable != null ? dividerDrawable.getIntrinsicHeight() : 0;
        int top = 0;
        if (dividerHeight > 0) {
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                // Child i moves down by i divider heights: the first stays put, the second moves
                // by one divider, the third by two, leaving a divider-tall gap under each earlier
                // child.
                child.offsetTopAndBottom(top);
                top += dividerHeight;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (dividerDrawable != null) {
            // When dividerOnLast is false, no divider is painted under the last child, though
            // onMeasure still reserved its height.
            int dividerCount = dividerOnLast ? getChildCount() : getChildCount() - 1;
            for (int i = 0; i < dividerCount; ++i) {
                View child = getChildAt(i);
                canvas.save();
                // The Rect comes from a shared pool and goes back right after use, so drawing
                // allocates no Rect per divider.
                Rect rect = UiUtils.RECT_POOL.acquire();
                rect.set(
                        0, child.getBottom()
                        , getWidth(), child.getBottom() + dividerDrawable.getIntrinsicHeight());
                UiUtils.drawDrawable(canvas, dividerDrawable, rect, Gravity.FILL);
                UiUtils.RECT_POOL.release(rect);
                canvas.restore();
            }
        }
    }

    final void rebuildItems() {
        // Children are always rebuilt from scratch; an empty adapter leaves the layout with no
        // children.
        removeAllViews();

        int itemCount = 0;
        if (adapter.getCount() == 0) {
            itemCount = 0;
        } else if (adapter.getCount() >= maxItemCount && maxItemCount != -1) {
            itemCount = maxItemCount;
        } else {
            itemCount = adapter.getCount();
        }

        for (int i = 0; i < itemCount; ++i) {
            // No convert view is passed, so the adapter creates a new view on each rebuild.
            final View itemView = adapter.getView(i, null, this);
            // ItemClickHandler reads this position back when the item is clicked.
            itemView.setTag(i);
            itemView.setOnClickListener(new ItemClickHandler(this, itemView));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (
                    (itemView.getLayoutParams() != null)
                            ? itemView.getLayoutParams()
                            : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            addView(itemView, lp);
        }
    }

    /** Rebuilds the items when the adapter's data changes. */
    static class AdapterDataObserver extends DataSetObserver {
        private final ListLayoutView view;

        AdapterDataObserver(ListLayoutView view) {
            this.view = view;
        }

        @Override
        public void onChanged() {
            view.rebuildItems();
        }

        @Override
        public void onInvalidated() {
            view.rebuildItems();
        }
    }

    /** Passes a click on an item view to the list's item click listener, with the position kept in its tag. */
    static class ItemClickHandler implements View.OnClickListener {
        private final ListLayoutView list;
        private final View itemView;

        ItemClickHandler(ListLayoutView list, View itemView) {
            this.list = list;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            if (list.itemClickListener != null) {
                int position = (Integer) itemView.getTag();
                // The AdapterView argument is null because this layout is not an AdapterView; the
                // id comes from the current adapter's getItemId for the tagged position.
                list.itemClickListener.onItemClick(null, itemView, position, list.getAdapter().getItemId(position));
            }
        }
    }
}
