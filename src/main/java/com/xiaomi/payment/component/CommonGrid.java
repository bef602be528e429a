/*
 * Lays out a flat list of data items as a three-column grid of equal cells and keeps a single
 * selection among them. setData copies the list and rebuilds the children through the subclass's
 * getView, tagging each view with its item so a click or a programmatic selection can recover the
 * data; child index therefore matches list index. onMeasure derives cell size from the available
 * width and a fixed 21:11 ratio. onLayout places children row by row using that cell size, so
 * measure must run before layout.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R.dimen;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CommonGrid extends ViewGroup {
    private ArrayList mDatas;
    private int mGridHeight;
    private int mGridItemGap = getResources().getDimensionPixelSize(dimen.mibi_grid_gap);
    private int mGridWidth;
    /**
     * Cell height is cell width times 11 over 21, using integer division.
     */
    private int mHeightRatio = 11;
    private OnClickListener mItemClickListener = new ItemClickListener();
    private OnSelectionChangeListener mListener;
    private Object mSelectedData;
    private View mSelectedView;
    private int mWidthRatio = 21;

    class ItemClickListener implements OnClickListener {
        ItemClickListener() {
        }

        public void onClick(View v) {
            selectView(v);
        }
    }

    public interface OnSelectionChangeListener<T> {
        void onChange(T data);
    }

    protected abstract View getView(Object data);

    public CommonGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.mListener = listener;
    }

    public void setData(ArrayList datas) {
        // Copies the list so later changes to the caller's list don't shift the indexes that
        // setSelected relies on.
        this.mDatas = new ArrayList(datas);
        // Selected data is dropped without notifying the listener.
        this.mSelectedData = null;
        layoutItems();
    }

    public void clearSeleted() {
        // Does not call the listener; the view reference stays until the next selection replaces
        // it.
        this.mSelectedData = null;
        if (this.mSelectedView != null) {
            this.mSelectedView.setSelected(false);
        }
    }

    public Object getSelected() {
        return this.mSelectedData;
    }

    public void setSelected(Object data) {
        // indexOf matches by equals, and the result maps to a child because layoutItems adds one
        // child per item in list order.
        int index = this.mDatas.indexOf(data);
        if (index != -1) {
            selectView((TextView) getChildAt(index));
        }
    }

    public void setSelectedAt(int position) {
        // Only -1 is treated as no selection; any other position goes straight to getChildAt.
        if (position != -1) {
            selectView((TextView) getChildAt(position));
        }
    }

    private void layoutItems() {
        removeAllViews();
        Iterator it = this.mDatas.iterator();
        while (it.hasNext()) {
            Object data = it.next();
            View view = getView(data);
            view.setTag(data);
            view.setOnClickListener(this.mItemClickListener);
            addView(view);
        }
        requestLayout();
    }

    /**
     * The selected data comes from the tag set in layoutItems; the previous view is deselected
     * first, and the listener is told even when the same view is chosen again.
     */
    final void selectView(View view) {
        this.mSelectedData = view.getTag();
        if (this.mSelectedView != null) {
            this.mSelectedView.setSelected(false);
        }
        view.setSelected(true);
        this.mSelectedView = view;
        if (this.mListener != null) {
            this.mListener.onChange(this.mSelectedData);
        }
    }

    private int getChildLeft(int index) {
        // Column is index mod 3; with a 1000px width, no padding and a 20px gap, cells are 320
        // wide, so index 4 sits in column 1 at left 340.
        return (this.mGridWidth + this.mGridItemGap) * (index % 3);
    }

    private int getChildTop(int index) {
        // Row is index divided by 3; with the same numbers the cell height is 320*11/21 = 167, so
        // index 4 starts at top 187.
        return (this.mGridHeight + this.mGridItemGap) * (index / 3);
    }

    private int getChildRight(int index, int width) {
        return getChildLeft(index) + width;
    }

    private int getChildBottom(int index, int height) {
        return getChildTop(index) + height;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Subtracts the padding and the two gaps between three columns before splitting the rest
        // evenly; the height spec is ignored.
        this.mGridWidth = ((widthSize - getPaddingLeft()) - getPaddingRight()) - ((3 - 1) * this.mGridItemGap);
        this.mGridWidth /= 3;
        this.mGridHeight = (this.mGridWidth * this.mHeightRatio) / this.mWidthRatio;
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(this.mGridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.mGridHeight, MeasureSpec.EXACTLY));
            // Bottom ends at the last row's bottom, so with no children the height is padding
            // only.
            bottom = Math.max(bottom, getChildBottom(i, this.mGridHeight));
        }
        setMeasuredDimension(widthSize, (getPaddingTop() + bottom) + getPaddingBottom());
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();
            // Measured sizes equal the exact cell size from onMeasure, so each child fills its
            // cell, offset by padding.
            v.layout(getPaddingLeft() + getChildLeft(i), getPaddingTop() + getChildTop(i), getPaddingLeft() + getChildRight(i, width), getPaddingTop() + getChildBottom(i, height));
        }
    }
}
