/*
 * Lays children out in one horizontal row inside a scroll view and can wrap items around that row.
 * Measurement sums child widths into the scroller's content width, and layout places children left
 * to right and resets the scroll to the origin. The scroll helper comes from the overridable
 * createItemLayout. Visibility checks and wrapping work on children sorted by their current left
 * edge, because shiftChild moves items with offsetLeftAndRight without changing child order.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.core.ui.FrameScrollView;
import com.evlerio.core.ui.OnScrollListener;
import com.evlerio.core.ui.ScrollHelper;

import java.util.LinkedList;
import java.util.List;

public class GalleryView extends FrameScrollView {
    /**
     * Holds the caller's listener, because the view's own OnScrollListener is the
     * GalleryScrollListener registered in the constructor.
     */
    OnScrollListener galleryScrollListener = null;
    Rect contentBounds = new Rect();

    @Override
    protected ScrollHelper createScrollHelper() {
        return createItemLayout();
    }

    public GalleryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Children are not clipped to this view, so shifted or transformed items may draw past its
        // edges.
        setClipChildren(false);
        setThumbEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOnScrollListener(new GalleryScrollListener(this));
    }

    public void setOnGalleryScrollListener(OnScrollListener onScrollListener) {
        this.galleryScrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int width = horizontalPadding;
        int height = verticalPadding;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            // Each child gets unlimited width and the parent's height spec, so the row width is
            // the sum of natural widths plus margins. For example, two 100px children with 8px
            // side margins and 10px padding on each side give 20 + 2 × 116 = 252.
            measureChild(childAt, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            width = ((childAt.getMeasuredWidth() + layoutParams.leftMargin) + layoutParams.rightMargin) + width;
            int childHeight = (childAt.getMeasuredHeight() + layoutParams.topMargin) + layoutParams.bottomMargin;
            height = Math.max(childHeight + verticalPadding, height);
        }
        // Any mode but UNSPECIFIED takes the width offered by the parent, while the scroller
        // content width stays the row width.
        int measuredWidth = width;
        if (mode != MeasureSpec.UNSPECIFIED) {
            measuredWidth = size;
        }
        getScroller().setContentWidth(width);
        getScroller().setContentHeight(height);
        setMeasuredDimension(measuredWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            int childLeft = paddingLeft + layoutParams.leftMargin;
            childAt.layout(childLeft, paddingTop + layoutParams.topMargin, childAt.getMeasuredWidth() + childLeft, (paddingTop + layoutParams.topMargin) + childAt.getMeasuredHeight());
            // The next child starts after this one's right margin, so the margins of neighbours
            // add up instead of overlapping.
            paddingLeft = (childLeft + childAt.getMeasuredWidth()) + layoutParams.rightMargin;
        }
        getScroller().onLayout(changed, left, top, right, bottom);
        // Every layout pass returns the scroll to the start.
        getScroller().scrollTo(0, 0);
    }

    /**
     * createScrollHelper delegates here, so subclasses can supply their own GalleryScrollHelper.
     */
    protected GalleryScrollHelper createItemLayout() {
        return new GalleryScrollHelper(this);
    }

    /**
     * index is a position in left-edge order, not a child index. The item's box is mapped through
     * its static transformation when one applies, shifted to the item's position and tested
     * against the viewport bounds. mapRect writes into itemBounds, so the untouched copy in
     * sourceBounds serves as the input; both pooled rects go back to the pool before returning.
     */
    protected boolean isChildVisible(int index) {
        Rect viewportBounds = getViewportBounds();
        GalleryItem galleryItem = (GalleryItem) getSortedChild(index);
        RectF itemBounds = (RectF) DisplayUtils.rectPool.obtain();
        itemBounds.set(0.0f, 0.0f, (float) galleryItem.getWidth(), (float) galleryItem.getHeight());
        RectF sourceBounds = (RectF) DisplayUtils.rectPool.obtain();
        sourceBounds.set(itemBounds);
        Transformation transformation = new Transformation();
        if (getChildStaticTransformation(galleryItem, transformation)) {
            transformation.getMatrix().mapRect(itemBounds, sourceBounds);
        }
        itemBounds.offset((float) galleryItem.getLeft(), (float) galleryItem.getTop());
        boolean intersect = itemBounds.intersect((float) viewportBounds.left, (float) viewportBounds.top, (float) viewportBounds.right, (float) viewportBounds.bottom);
        DisplayUtils.rectPool.recycle(sourceBounds);
        DisplayUtils.rectPool.recycle(itemBounds);
        return intersect;
    }

    // child indexes ordered by their left edge
    protected int[] getChildSequence() {
        int[] lefts = new int[getChildCount()];
        int[] order = new int[getChildCount()];
        for (int i = 0; i < lefts.length; i++) {
            order[i] = i;
            lefts[i] = getChildAt(i).getLeft();
        }
        // A bubble sort swaps lefts and indexes together, and the strict comparison keeps children
        // with equal lefts in child order. For example, lefts 300, 0, 150 yield 1, 2, 0. Each
        // getSortedChild call reruns the whole sort.
        for (int length = lefts.length - 1; length > 0; length--) {
            for (int j = 0; j < length; j++) {
                if (lefts[j + 1] < lefts[j]) {
                    int swap = lefts[j + 1];
                    lefts[j + 1] = lefts[j];
                    lefts[j] = swap;
                    swap = order[j + 1];
                    order[j + 1] = order[j];
                    order[j] = swap;
                }
            }
        }
        return order;
    }

    private View getSortedChild(int index) {
        return getChildAt(getChildSequence()[index]);
    }

    /**
     * When the content center lies right of the viewport center, the rightmost item moves left by
     * the full row width while the leftmost item is visible and the rightmost is not. The mirror
     * case moves the leftmost item right. Each loop runs at most getChildCount() times.
     */
    private void alignToCenter() {
        if (getChildCount() > 0) {
            int i;
            if (this.contentBounds.exactCenterX() > getViewportBounds().exactCenterX()) {
                for (i = 0; i < getChildCount() && isChildVisible(0) && !isChildVisible(getChildCount() - 1); i++) {
                    shiftChild((GalleryItem) getSortedChild(getChildCount() - 1), -1);
                }
            } else if (this.contentBounds.exactCenterX() < getViewportBounds().exactCenterX()) {
                i = 0;
                while (i < getChildCount() && !isChildVisible(0) && isChildVisible(getChildCount() - 1)) {
                    shiftChild((GalleryItem) getSortedChild(0), 1);
                    i++;
                }
            }
        }
    }

    /**
     * Moves one item by the full row width, the sum of every child's width and margins: direction
     * -1 moves it left, 1 moves it right. With four 100px items and no margins, an item at left
     * 300 shifted by -1 lands at -100, just before an item at 0. It uses laid-out widths, so it
     * needs a completed layout.
     */
    private void shiftChild(GalleryItem galleryItem, int direction) {
        int totalWidth = 0;
        List items = new LinkedList();
        for (int i = 0; i < getChildCount(); i++) {
            items.add((GalleryItem) getSortedChild(i));
        }
        for (int i = 0; i < items.size(); i++) {
            GalleryItem item = (GalleryItem) items.get(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.getLayoutParams();
            totalWidth = ((item.getWidth() + layoutParams.leftMargin) + layoutParams.rightMargin) + totalWidth;
        }
        galleryItem.offsetLeftAndRight(direction * totalWidth);
        invalidate();
    }
}
