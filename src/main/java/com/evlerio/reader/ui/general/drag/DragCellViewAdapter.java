/*
 * Turns a list of items into BookshelfItemView cells and keeps that list in step with
 * drag-and-drop. getView asks the subclass for a view, settles leftover animations, marks the cell
 * at draggedIndex as Draged and, in grid mode, staggers a slide-out and slide-in per column.
 * moveItem and addItem edit the list in place and raise the changed flag. applyChanges then
 * reports the list to the listener once per batch of edits, while finishMove reports the end of
 * one move.
 */
package com.evlerio.reader.ui.general.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.evlerio.core.ui.GridItemsView;
import com.evlerio.core.ui.ItemsViewAdapter;
import com.evlerio.reader.ui.bookshelf.BookshelfItemView;

import java.util.List;

public abstract class DragCellViewAdapter extends ItemsViewAdapter {
    private List items;
    public DragCellListener listener;
    /**
     * Position shown with Draged status; -1 matches no position, so every cell shows as Normal.
     */
    private int draggedIndex = -1;
    private boolean gridMode = false;
    private int columns = 3;
    /**
     * Raised by list edits and cleared only when finishMove or applyChanges reports to a listener.
     */
    private boolean changed;

    public DragCellViewAdapter(List items) {
        this.setItems(items);
        this.changed = false;
    }

    public abstract BookshelfItemView obtainItemView(int position, View convertView, ViewGroup parent);

    public void setListener(DragCellListener listener) {
        this.listener = listener;
    }

    public void setGridLayout(int columns, boolean gridMode) {
        this.columns = columns;
        this.gridMode = gridMode;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public View getView(final int position, View recycleView, ViewGroup parent) {
        // In grid mode recycleView gets the slide-out animation below, so it is not handed back as
        // the view that slides in.
        BookshelfItemView ret = this.obtainItemView(position, this.gridMode ? null : recycleView, parent);
        // Finish any pending animation that is not a row-shift animation before reusing the view.
        Animation ani = ret.getAnimation();
        if (ani != null && !(ani instanceof ItemsViewAnimation)) {
            ret.clearAnimation();
            // An animation that never started is started, stepped once at the current time and
            // cancelled, so it goes through its start, one frame and its end rather than being
            // dropped unstarted.
            if (!ani.hasStarted()) {
                ani.start();
                ani.getTransformation(System.currentTimeMillis(), new Transformation());
                ani.cancel();
            }
        }

        if (recycleView != null) {
            ani = recycleView.getAnimation();
            if (ani != null && !(ani instanceof ItemsViewAnimation)) {
                recycleView.clearAnimation();
                if (!ani.hasStarted()) {
                    ani.start();
                    ani.getTransformation(System.currentTimeMillis(), new Transformation());
                    ani.cancel();
                }
            }
        }

        // Every returned view has its status set, because a reused view may still carry Draged
        // from another position.
        ret.setItemStatus((position == this.draggedIndex) ? DragItemStatus.Draged : DragItemStatus.Normal);
        if (this.gridMode) {
            GridItemsView itemsView = (GridItemsView) parent.getParent();

            // Slide the old view out to the left, then slide the new view in from the right.
            if (recycleView != null) {
                // With 3 columns the old view moves 3 parent widths left over 300 ms, starting
                // (position % 3) * 150 ms late, so 150 ms for position 4.
                ani = new ItemsViewAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1f * this.columns,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                ani.setDuration(300);
                ani.setStartOffset((position % this.columns) * 150);
                recycleView.startAnimation(ani);
            }

            if (itemsView != null) {
                // The new view enters from 3 parent widths to the right after 300 + (3 + position
                // % 3) * 150 ms, which is 900 ms for position 4; fill-before keeps it off screen
                // while it waits.
                ani = new ItemsViewAnimation(Animation.RELATIVE_TO_PARENT, 1f * this.columns, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                ani.setFillEnabled(true);
                ani.setFillBefore(true);
                ani.setStartOffset(300 + (this.columns + (position % this.columns)) * 150);
                ani.setDuration(300);
                ret.startAnimation(ani);
            }
        }

        return ret;
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    public void setItems(List items) {
        this.items = items;
        this.notifyItemsChanged();
    }


    public void setDraggedIndex(int index) {
        this.draggedIndex = index;
    }

    /**
     * toIndex is checked against the size before removal: with 5 items and toIndex 4, the item is
     * removed and re-added at 4, the end of the 4-item list. An item not in the list is simply
     * inserted.
     */
    public void moveItem(Object item, int toIndex) {
        if (item == null || this.isInvalidIndex(toIndex)) {
            return;
        }

        if (this.items.contains(item)) {
            this.items.remove(item);
        }

        this.items.add(toIndex, item);
        this.changed = true;
        if (this.listener != null) {
            this.listener.onItemMoved(item, toIndex);
        }
    }

    public void finishMove(Object item, int index) {
        if (this.listener != null) {
            this.changed = false;
            // The listener gets whatever item now sits at index, which can differ from the moved
            // item.
            this.listener.onMoveFinished(this.items, item, this.getItem(index), index);
        }
    }

    /**
     * Only List.add bounds the index; the return value is always 0 and the listener hears of the
     * edit only through applyChanges.
     */
    public int addItem(Object item, int index) {
        assert (item != null);
        this.items.add(index, item);
        this.changed = true;
        return 0;
    }

    /**
     * Refreshes on every call but reports onItemsChanged only if an edit happened since the last
     * report.
     */
    public void applyChanges() {
        if (this.listener != null && this.changed) {
            this.changed = false;
            this.listener.onItemsChanged(this.items);
        }
        this.notifyItemsChanged();
    }

    private boolean isInvalidIndex(int index) {
        return index < 0 || index >= this.items.size();
    }

    /**
     * Marker type: getView leaves animations of this class running and settles all others.
     */
    static class ItemsViewAnimation extends TranslateAnimation {
        public ItemsViewAnimation(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ItemsViewAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }
    }
}
