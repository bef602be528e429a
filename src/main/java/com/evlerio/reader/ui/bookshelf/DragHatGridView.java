/*
 * A bookshelf grid that acts as both drag listener and move listener for a DragController. When a
 * drag begins, it hands the controller its visible cells. animateMove and animateInsert then slide
 * the visible cells between the dragged item's old and new slots: each shifted cell moves onto its
 * neighbour's spot, and the last animation carries the completion callback. scrollPage pauses the
 * controller and scrolls by one view height unless the grid is already at that edge. Drag start
 * and end are reported to the bookshelf menu feature, and on finish the adapter's dragged mark is
 * cleared and its changes applied.
 */
package com.evlerio.reader.ui.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evlerio.core.app.AppFeatureManager;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.core.ui.HatGridView;
import com.evlerio.reader.ui.ReaderFeature;
import com.evlerio.reader.ui.general.drag.DragAnimator;
import com.evlerio.reader.ui.general.drag.DragCell;
import com.evlerio.reader.ui.general.drag.DragCellViewAdapter;
import com.evlerio.reader.ui.general.drag.DragController;
import com.evlerio.reader.ui.general.drag.DragControllerListener;
import com.evlerio.reader.ui.general.drag.DragInfo;
import com.evlerio.reader.ui.general.drag.DragMoveListener;
import com.evlerio.reader.ui.menu.BookshelfMenuFeature;
import com.evlerio.util.ViewCapture;

import java.util.ArrayList;
import java.util.List;

public class DragHatGridView extends HatGridView implements DragControllerListener, DragMoveListener {
    public DragHatGridView(Context context) {
        this(context, null);
    }

    public DragHatGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ReaderFeature feature = (ReaderFeature) AppFeatureManager.from(getContext()).queryFeature(ReaderFeature.class);

        // The bottom padding comes from the theme's page padding when a ReaderFeature is
        // registered; otherwise it is 10 dp converted to pixels.
        setContentPadding(0, 0, 0, feature != null ? feature.getTheme().getPagePaddingBottom() : DisplayUtils.dpToPixel(getContext(), 10.0f));
    }

    /**
     * Returns null when no adapter has been set yet.
     */
    public Object getItemAt(int position) {
        DragCellViewAdapter adapter = (DragCellViewAdapter) getAdapter();
        return adapter != null ? adapter.getItem(position) : null;
    }

    /**
     * Puts the item at position 0 of the adapter and marks the index that addItem returns as the
     * dragged one before notifying; with no adapter nothing happens.
     */
    public int updateItemIndex(Object item) {
        DragCellViewAdapter adapter = (DragCellViewAdapter) getAdapter();

        if (adapter != null) {
            int draggedIndex = adapter.addItem(item, 0);
            adapter.setDraggedIndex(draggedIndex);
            adapter.notifyChanged();
        }

        // No index is reported to the caller.
        return -1;
    }

    @Override
    public void onDragStarted() {
        ((BookshelfMenuFeature) AppFeatureManager.from(getContext()).queryFeature(BookshelfMenuFeature.class)).onDragStart();
    }

    @Override
    public void onItemSwapped(int from, int to) {
    }

    @Override
    public void onDragCancelled(DragInfo dragInfo, Runnable runnable, Runnable runnable2) {
    }

    @Override
    public void onDragFinished(final DragInfo dragInfo) {
        ((BookshelfMenuFeature) AppFeatureManager.from(getContext()).queryFeature(BookshelfMenuFeature.class)).onDragEnd();

        final DragCellViewAdapter adapter = (DragCellViewAdapter) getAdapter();

        // An index of -1 clears the dragged mark; an adapter must already be set, as it is used
        // without a check.
        adapter.setDraggedIndex(-1);
        adapter.applyChanges();
    }

    @Override
    public void onDragReset(DragInfo dragInfo) {
    }

    @Override
    public void beginDrag(DragController dragController) {
        assert dragController != null;
        // Only the cells on screen are given to the controller, not every adapter item.
        dragController.setCells(getDragItems());
    }

    @Override
    public void scrollPage(DragController dragController, boolean isGoingBackOrForward) {
        // A forward request (true) is ignored when the last item is already visible, and a
        // backward one when the first item is visible.
        if ((getLastVisibleItemIndex() == getAdapter().getCount() - 1) && isGoingBackOrForward) {
            return;
        }
        if (getFirstVisibleItemIndex() == 0 && !isGoingBackOrForward) {
            return;
        }

        // The controller is paused for the scroll; the ScrollEndCallback built with it gets
        // control when the scroll ends.
        dragController.setStatus(DragController.CtrlStatus.Pausing);

        // The distance is one view height, signed by direction: a height of 800 scrolls by 800
        // forward or by -800 back, with 300 as the duration argument.
        scrollSmoothlyBy(0, getHeight() * (isGoingBackOrForward?1:-1), 300, new ScrollEndCallback(this, dragController), null);
    }

    @Override
    public void animateInsert(DragController dragController, DragInfo dragInfo, DragCell dragCell, Runnable onComplete) {
        final int insertIndex = dragInfo.getIndex();
        final Runnable postHook = new DragEndCallback(this, onComplete, dragCell, dragInfo);

        if (isVisibleIndex(insertIndex)) {
            // Every visible cell after the insert slot slides onto its predecessor's spot; for
            // example, with visible items 10..15 and an insert at 12, the count is 3 and cells 13,
            // 14 and 15 move to the spots of 12, 13 and 14.
            final int shiftCount = getLastVisibleItemIndex() - insertIndex;

            View currentBrotherView = getVisibleChild(insertIndex - getFirstVisibleItemIndex());
            
            for (int n = 1; n <= shiftCount; n++) {
                final View siblingView = getVisibleChild(insertIndex - getFirstVisibleItemIndex() + n);

                final View siblingParent = (View) siblingView.getParent();
                final View brotherParent = (View) currentBrotherView.getParent();

                // Offsets are measured between the cells' parent views, and only the last
                // animation carries postHook.
                DragAnimator.animate(siblingView, 0, brotherParent.getLeft() - siblingParent.getLeft(), 0, brotherParent.getTop() - siblingParent.getTop(), 300, true, n == shiftCount ? postHook : null);
                
                currentBrotherView = siblingView;
            }
            // Inserting at the last visible slot animates nothing, so the hook is run directly;
            // otherwise the completion would never fire.
            if (shiftCount < 1) {
                postHook.run();
            }
        }
        else {
            // An off-screen insert has nothing visible to shift.
            postHook.run();
        }
    }

    @Override
    public void animateMove(DragController dragController, DragInfo dragInfo, DragCell focusView, DragCell hole) {
        if (focusView == null && hole == null) {
            return;
        }

        int movingTo = -1;
        int leavingFrom = dragInfo.getIndex();

        // The target is the first visible item when only a hole is given, the last visible one
        // when only a focus cell is given, and the focus cell's own index when both are given.
        if (focusView == null && hole != null) {
            movingTo = getFirstVisibleItemIndex();
        }
        else if (focusView != null && hole == null) {
            movingTo = getLastVisibleItemIndex();
        }
        else if (focusView != null && hole != null){
            movingTo = indexOfCell(focusView);
        }

        // When the target equals the source, nothing moves and the controller is not paused.
        if (movingTo == leavingFrom) {
            return;
        }

        dragController.setStatus(DragController.CtrlStatus.Pausing);

        final Runnable postHook = new MoveEndCallback(this, dragController, dragInfo, movingTo);

        // The drag image is replaced with a capture of the target cell, taken before any cell
        // moves.
        dragController.setDragBitmap(ViewCapture.capture(getVisibleChild(movingTo - getFirstVisibleItemIndex())));

        // When moving toward lower indices, the chain starts at the source, or at the last visible
        // item if the source has scrolled off; for example, with first visible 10, source 14 and
        // target 11, cells 13, 12 and 11 move onto the spots of 14, 13 and 12.
        if (movingTo < leavingFrom) {
            int beRemovedIndex = leavingFrom;
            if (!isVisibleIndex(leavingFrom)) {
                beRemovedIndex = getLastVisibleItemIndex();
            }

            int visibleMovingCount = beRemovedIndex - movingTo;

            View toBeMoveView = getVisibleChild(beRemovedIndex - getFirstVisibleItemIndex());

            for (int n = 1; n <= visibleMovingCount; n++) {
                final View siblingView = getVisibleChild(beRemovedIndex - getFirstVisibleItemIndex() - n);

                final View siblingParent = (View) siblingView.getParent();
                final View brotherParent = (View) toBeMoveView.getParent();

                DragAnimator.animate(siblingView, 0, brotherParent.getLeft() - siblingParent.getLeft(), 0, brotherParent.getTop() - siblingParent.getTop(), 300, true, n == visibleMovingCount ? postHook : null);

                toBeMoveView = siblingView;
            }
        } else {
            // When moving toward higher indices, the chain starts at the source, or at the first
            // visible item if the source is off screen; for example, with first visible 10, source
            // 5 and target 13, cells 11, 12 and 13 move onto the spots of 10, 11 and 12.
            int moveInToIndex = leavingFrom;
            if (!isVisibleIndex(leavingFrom)) {
                moveInToIndex = getFirstVisibleItemIndex();
            }

            int visibleMovingCount = movingTo - moveInToIndex;

            View toBeMoveView = getVisibleChild(moveInToIndex - getFirstVisibleItemIndex());

            for (int n = 1; n <= visibleMovingCount; n++) {
                final View siblingView = getVisibleChild(moveInToIndex - getFirstVisibleItemIndex() + n);

                final View siblingParent = (View) siblingView.getParent();
                final View brotherParent = (View) toBeMoveView.getParent();

                DragAnimator.animate(siblingView, 0, brotherParent.getLeft() - siblingParent.getLeft(), 0, brotherParent.getTop() - siblingParent.getTop(), 300, true, n == visibleMovingCount ? postHook : null);

                toBeMoveView = siblingView;
            }
        }
    }

    /**
     * Each visible child is cast to DragCell, so every item view must implement it.
     */
    public List getDragItems() {
        final List visibleCells = new ArrayList();

        int itemCount = getVisibleItemCount();

        for (int i = 0; i < itemCount; i++) {
            visibleCells.add((DragCell) getVisibleChild(i));
        }

        return visibleCells;
    }

    /**
     * Takes a 0-based offset among the visible items; callers turn an item index into this offset
     * by subtracting the first visible index.
     */
    private View getVisibleChild(int visibleIndex) {
		return getItemView(getVisibleItemIndices()[visibleIndex]);
	}

    /**
     * Stops any running or pending animation on each visible child.
     */
    final void clearAnimations(){
		int itemCount = getVisibleItemCount();

		for(int i = 0; i < itemCount; i++){
			getVisibleChild(i).clearAnimation();
		}
	}

    /**
     * Both bounds are inclusive.
     */
    private boolean isVisibleIndex(int index) {
        return getFirstVisibleItemIndex() <= index && index <= getLastVisibleItemIndex();
    }

    /**
     * Matches by identity over the visible children and returns the absolute item index, or -1
     * when the cell is not on screen.
     */
    private int indexOfCell(DragCell cell) {
        int itemIndex = -1;

        int itemCount = getVisibleItemCount();

        for (int i = 0; i < itemCount; i++) {
            if (getVisibleChild(i) == (View) cell) {
                itemIndex = getFirstVisibleItemIndex() + i;

                break;
            }
        }

        return itemIndex;
    }
}
