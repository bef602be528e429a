/*
 * Runs one drag gesture from start to drop. startDrag shows a floating copy through
 * DragCtrlAssistant and sets status to Dragging. Moves then reach handleMove, which moves the
 * copy, informs DragMoveListeners, checks for auto-scroll and hit-tests the cells. A sustained
 * hover is turned into delayed messages on a main-thread Handler: activating a cell after 300 ms,
 * asking the listener to insert between two neighbours after 510 ms, or pausing and scrolling at
 * the container edges. Up or cancel runs finishDrag, which sets Closing and animates the copy to a
 * drop, a dismissal or back home. reset clears the shared state, so listeners and cells must be
 * supplied again for each drag.
 */
package com.evlerio.reader.ui.general.drag;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evlerio.reader.ui.bookshelf.BookshelfDragHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DragController {
    /**
     * Hover time in milliseconds before a cell under the dragged view activates.
     */
    private final int activateDelay = 300;
    /**
     * The msg constants are the Handler "what" codes; a delivered message of any kind cancels
     * every pending one.
     */
    private final int msgActivate = 0;
    private final int msgDrag = 1;
    private final int msgPause = 2;
    private final int msgScrollUp = 3;
    private final int msgScrollDown = 4;
    private final BookshelfDragHost host;
    private final Handler handler;
    DragCtrlAssistant assistant;
    DragControllerListener listener;
    private boolean activated;
    DragCell activeCell;
    private List cells;
    private CtrlStatus status;
    /**
     * Raw screen position of the last ACTION_DOWN, used by startDrag as the origin of the floating
     * view.
     */
    private Point lastTouch;
    /**
     * Screen rectangle the floating view flies back to when the drag ends without a drop or
     * dismissal.
     */
    private Rect dragBounds;
    private Rect containerRect;
    /**
     * Neighbour pair from the previous move, used to tell whether a pending insertion still
     * applies.
     */
    private DragCell[] lastNeighbors;
    private boolean hitTestEnabled;
    private ArrayList listeners;

    public DragController(BookshelfDragHost host) {
        this.host = host;
        this.activated = false;
        this.hitTestEnabled = true;
        this.activeCell = null;
        this.lastTouch = new Point();
        this.listeners = new ArrayList();
        // Bound to the main looper so delayed hover and scroll messages run on the UI thread
        // alongside touch events.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DragController.this.handleMessage(msg);
            }
        };
        this.setStatus(CtrlStatus.Closed);
    }

    public boolean isActive() {
        return this.status != CtrlStatus.Closed;
    }

    public void clearCells() {
        if (this.cells != null) {
            // Empties the list object itself, so whoever passed it in sees it emptied too.
            this.cells.clear();
        }
        this.cells = null;
    }

    public void setCells(List cells) {
        if (this.cells != null) {
            // The previous list is emptied before being replaced, the same way clearCells does.
            this.cells.clear();
        }

        this.cells = cells;
        this.updateDragBounds();
    }

    public void setContainerRect(Rect rect) {
        this.containerRect = rect;
    }

    public void setDragBounds(Rect bounds) {
        this.dragBounds = bounds;
    }

    public void setDragData(DragInfo data) {
        if (this.assistant != null) {
            this.assistant.setDragInfo(data);
        }
    }

    public void setHitTestEnabled(boolean enabled) {
        this.hitTestEnabled = enabled;
    }

    public void setStatus(CtrlStatus status) {
        this.status = status;
    }

    public void setListener(DragControllerListener listener) {
        this.listener = listener;
    }

    public void addListener(DragMoveListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(DragMoveListener listener) {
        this.listeners.remove(listener);
    }

    public boolean onKeyEvent(KeyEvent event) {
        // While a drag is running every key event is consumed.
        if (this.isActive()) {
            return true;
        }

        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel matter here; moves are handled in onDragTouch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.lastTouch.set((int) event.getRawX(), (int) event.getRawY());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.finishDrag();
                break;
            }
        }

        // Events are consumed only while a drag is running.
        return this.isActive();
    }

    public boolean onDragTouch(MotionEvent event) {
        if (this.isActive()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.lastTouch.set((int) event.getRawX(), (int) event.getRawY());
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    this.handleMove(event);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    this.finishDrag();
                    break;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isHostLocked() {
        return this.host.isLocked();
    }

    /**
     * Order matters: the assistant must exist before setDragData, which ignores the data when
     * there is no assistant, and show needs lastTouch from the preceding ACTION_DOWN.
     */
    public void startDrag(View bookView, DragCell dragCell, Object dragData, int groupIndex) {
        this.host.beginDrag();
        // MoveCellTask runs later on the main thread, after this method has returned.
        this.handler.post(new MoveCellTask(this, dragCell));
        this.setStatus(CtrlStatus.Dragging);
        this.dragBounds = dragCell.getRectOnScreen();
        this.assistant = new DragCtrlAssistant(bookView.getContext(), bookView, dragCell, this.lastTouch.x, this.lastTouch.y);
        this.setDragData(new DragInfo(bookView, dragData, groupIndex, dragCell.getDragExtra()));
        this.assistant.show(this.lastTouch.x, this.lastTouch.y);
        this.dispatchStart();
    }

    /**
     * Does nothing before startDrag has created an assistant.
     */
    public void setActivated(boolean activated) {
        if (this.assistant == null) {
            return;
        }

        this.activated = activated;
        // Activating drops any hovered cell's activation, so finishDrag chooses dismissal over a
        // drop.
        if (activated) {
            this.assistant.setStatus(DragCtrlAssistant.Status.Actived);
            if (this.activeCell != null) {
                this.activeCell.deactivate();
            }
        } else if (this.activeCell != null && this.activeCell.getItemStatus() != DragItemStatus.Actived) {
            this.assistant.setStatus(DragCtrlAssistant.Status.Normal);
        }
    }

    /**
     * Falls back to the screen rectangle of the Draged cell, and to an empty Rect when no cell has
     * that status.
     */
    final Rect getDragBounds() {
        if (this.dragBounds == null) {
            this.updateDragBounds();
        }

        if (this.dragBounds == null) {
            return new Rect();
        }

        return this.dragBounds;
    }

    private void updateDragBounds() {
        DragCell draged = this.findDraggedCell();
        if (draged != null) {
            this.dragBounds = draged.getRectOnScreen();
        }
    }

    /**
     * Returns the first cell whose status is Draged, or null when there are no cells or none
     * matches.
     */
    final DragCell findDraggedCell() {
        DragCell ret = null;
        if (this.cells != null) {
            Iterator iter = this.cells.iterator();
            while (iter.hasNext()) {
                DragCell item = (DragCell) iter.next();
                if (item.getItemStatus() == DragItemStatus.Draged) {
                    ret = item;
                    break;
                }
            }
        }
        return ret;
    }

    final void reset() {
        // Listeners get the drag info before the assistant holding it is dismissed; this call also
        // cancels pending messages.
        this.dispatchDragData(this.assistant == null ? null : this.assistant.getDragInfo());
        if (this.assistant != null) {
            this.assistant.dismiss();
            this.assistant = null;
        }

        this.clearCells();
        // Both the controller listener and the move listeners are dropped, so a new drag needs
        // them set again.
        this.listener = null;
        this.activeCell = null;
        this.listeners.clear();
        this.activated = false;
        this.status = CtrlStatus.Closed;
        this.host.endDrag();
        this.host.refreshAfterDrag();
    }

    private void finishDrag() {
        if (this.assistant == null) {
            return;
        }

        // Closing blocks a second up or cancel from starting another end animation while the first
        // runs.
        if (this.status == CtrlStatus.Closing || this.status == CtrlStatus.Closed) {
            return;
        }

        this.status = CtrlStatus.Closing;
        // Drop onto the active cell, dismiss in place, or fly back to the original position.
        if (this.listener != null && this.activeCell != null && this.activeCell.getItemStatus() == DragItemStatus.Actived) {
            Rect rectTo = this.activeCell.getDropRect(this.assistant.getDragInfo());
            // A drop fades the copy to alpha 0 at the cell's drop rect; a return below keeps it
            // fully opaque.
            this.assistant.animateTo(rectTo, 0.0f, new ReleaseCallback(this));
        } else if (this.activated) {
            this.assistant.animateFinish(new DismissCallback(this));
        } else {
            this.assistant.animateTo(this.getDragBounds(), 1.0f, this.createFinishRunnable());
        }
    }

    final Runnable createFinishRunnable() {
        return new FinishRunnable(this);
    }

    private void handleMove(MotionEvent event) {
        if (this.assistant == null) {
            return;
        }

        this.assistant.moveTo((int) event.getRawX(), (int) event.getRawY());
        // While pausing, the copy still follows the finger but no listener, scroll or hit test is
        // run.
        if (this.status == CtrlStatus.Pausing) {
            return;
        }

        this.dispatchMove((int) event.getRawX(), (int) event.getRawY());
        // A pending pause or scroll takes the place of hit-testing for this move.
        if (this.checkAutoScroll()) {
            return;
        }

        DragCell where = this.findCellAt(new Point((int) event.getRawX(), (int) event.getRawY()));
        // Leaving a cell, or hovering over no cell, deactivates the cell activated before.
        if (this.activeCell != null && this.activeCell != where) {
            this.activeCell.deactivate();
        }

        // Without a cell that accepts this drop, the move is treated as pointing at a gap between
        // cells.
        if (where == null || !where.canAcceptDrop() || !this.assistant.getDragInfo().canDropIntoCell()) {
            if (!this.activated) {
                this.assistant.setStatus(DragCtrlAssistant.Status.Normal);
            }

            DragCell[] neighbors = this.findNeighbors(new Point((int) event.getRawX(), (int) event.getRawY()));
            // A pending activation, or an insertion between other neighbours, no longer applies.
            this.handler.removeMessages(msgActivate);
            // While the neighbours stay the same, earlier messages stay queued, so the first one
            // fires 510 ms after the pointer entered the gap and, on delivery, cancels the later
            // copies.
            if (!this.sameNeighbors(neighbors, this.lastNeighbors)) {
                this.handler.removeMessages(msgDrag);
            }
            Message msg = Message.obtain(this.handler, msgDrag, neighbors);
            this.handler.sendMessageDelayed(msg, 510);
            this.lastNeighbors = neighbors;
            return;
        }

        // A pending insertion, or an activation of another cell, no longer applies.
        this.handler.removeMessages(msgDrag);
        // A message already queued for this same cell is kept, so activation fires 300 ms after
        // the hover began rather than after the latest move.
        if (!this.handler.hasMessages(msgActivate, where)) {
            this.handler.removeMessages(msgActivate);
        }

        // A cell that is already active, or is the one being dragged, is not activated again.
        if (where.getItemStatus() == DragItemStatus.Actived || where.getItemStatus() == DragItemStatus.Draged) {
            return;
        }

        Message msg = Message.obtain(this.handler, msgActivate, where);
        // The hover must last 300 ms before the cell activates; a move off the cell cancels it.
        this.handler.sendMessageDelayed(msg, activateDelay);
    }

    // Returns the cell under the point if it is covered by at least half of the dragged view.
    private DragCell findCellAt(Point point) {
        if (!this.hitTestEnabled) {
            return null;
        }

        // Without cells the listener is asked to supply them and this move hits nothing.
        if (this.cells == null) {
            if (this.listener != null) {
                this.listener.onCellsRequested(this);
            }
            return null;
        }

        Rect bounds = this.assistant.getCurrentBounds();
        Rect hitRect = new Rect();
        // Example: a 100 x 150 dragged view has area 15000, so a cell whose hit rect contains the
        // point needs an overlap of at least 7500 with it.
        int area = bounds.width() * bounds.height();
        Iterator iter = this.cells.iterator();
        while (iter.hasNext()) {
            DragCell cell = (DragCell) iter.next();
            if (cell.getHitRect().contains(point.x, point.y)) {
                hitRect.setIntersect(cell.getHitRect(), bounds);
                if (hitRect.width() * hitRect.height() >= area * 0.5) {
                    return cell;
                }
            }
        }

        return null;
    }

    // Returns the cells before and after the insertion point at the given position.
    private DragCell[] findNeighbors(Point point) {
        DragCell[] ret = null;
        if (this.cells == null) {
            if (this.listener != null) {
                this.listener.onCellsRequested(this);
            }
        } else if (this.cells.size() > 0) {
            ret = new DragCell[2];
            int i = 0;
            // Finds the first cell the point lies before in reading order; i equals the size when
            // the point is past every cell.
            while (i < this.cells.size() && !this.isBefore(point, ((DragCell) this.cells.get(i)).getHitRect())) {
                ++i;
            }

            // Point before the first cell: the pair is (null, first cell) if that cell is
            // drag-enabled, otherwise null.
            if (i <= 0) {
                ret[0] = null;
                // A point before the first cell inserts before it, if that cell can be dragged.
                i = this.findEnabledIndex(i);
                if (i < 0) {
                    return null;
                }

                ret[1] = (DragCell) this.cells.get(i);
            } else if (i >= this.cells.size()) {
                i = this.findEnabledIndex(this.cells.size() - 1);
                if (i < 0) {
                    return null;
                }

                ret[0] = (DragCell) this.cells.get(i);
                if (i == this.cells.size() - 1) {
                    ret[1] = null;
                } else {
                    ret[1] = (DragCell) this.cells.get(i + 1);
                }
            } else {
                // Example with cells A, B, C and the point before C: B enabled gives (B, C); B
                // disabled but A enabled gives (A, B), because the second cell is the one after
                // the enabled cell.
                i = this.findEnabledIndex(i - 1);
                if (i < 0) {
                    return null;
                }

                ret[0] = (DragCell) this.cells.get(i);
                ret[1] = (DragCell) this.cells.get(i + 1);
            }
        }

        // An empty cell list gives null, as does a null list.
        return ret;
    }

    /**
     * Walks backward from index to the nearest drag-enabled cell; returns -1 when none is found,
     * when index is negative or when it is past the end.
     */
    private int findEnabledIndex(int index) {
        if (this.cells == null || this.cells.size() <= index) {
            return -1;
        }

        for (int i = index; i >= 0; --i) {
            if (((DragCell) this.cells.get(i)).isDragEnabled()) {
                return i;
            }
        }

        return -1;
    }

    // Schedules a pause or scroll when the dragged view leaves or touches the container's edges.
    private boolean checkAutoScroll() {
        if (this.assistant == null || this.containerRect == null) {
            return false;
        }

        Rect bounds = this.assistant.getCurrentBounds();
        // Fully outside the container: pending scrolls are dropped and a pause is delivered at
        // once.
        if (!Rect.intersects(this.containerRect, bounds)) {
            this.handler.removeMessages(msgScrollUp);
            this.handler.removeMessages(msgScrollDown);
            this.handler.removeMessages(msgPause);
            Message msg = Message.obtain(this.handler, msgPause);
            this.handler.sendMessage(msg);
            return true;
        }

        // Sticking out above or below schedules a scroll in 900 ms; repeated moves queue more, but
        // the first one delivered cancels the rest.
        if (bounds.top < this.containerRect.top) {
            Message msg = Message.obtain(this.handler, msgScrollUp);
            this.handler.sendMessageDelayed(msg, 900);
            return true;
        }

        if (bounds.bottom > this.containerRect.bottom) {
            Message msg = Message.obtain(this.handler, msgScrollDown);
            this.handler.sendMessageDelayed(msg, 900);
            return true;
        }

        return false;
    }

    private boolean isBefore(Point point, Rect rect) {
        // Reading order: a point is before a rect when it is above it, or within its vertical span
        // and left of it.
        if (point.y < rect.top) {
            return true;
        }

        if (point.y >= rect.top && point.y <= rect.bottom) {
            return point.x < rect.left;
        }

        return false;
    }

    private boolean sameNeighbors(DragCell[] a, DragCell[] b) {
        // Cells are compared by identity; a null pair never matches, so the first gap a drag
        // enters always restarts the insertion timer.
        if (a == null || b == null || a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    private void cancelMessages() {
        this.handler.removeMessages(msgActivate);
        this.handler.removeMessages(msgDrag);
        this.handler.removeMessages(msgPause);
        this.handler.removeMessages(msgScrollUp);
        this.handler.removeMessages(msgScrollDown);
    }

    private void handleMessage(Message message) {
        // Any delivered message cancels all other pending ones, so only one delayed action fires
        // per hover.
        this.cancelMessages();
        if (this.status == CtrlStatus.Closing) {
            return;
        }

        DragCell[] neighbors;
        DragCell active;
        switch (message.what) {
            case msgActivate: {
                // A controller activated through setActivated ignores cell activation.
                if (this.activated) {
                    return;
                }

                active = (DragCell) message.obj;
                if (this.activeCell != null && this.activeCell != active) {
                    this.activeCell.deactivate();
                }

                active.activate();
                if (this.assistant != null) {
                    this.assistant.setStatus(DragCtrlAssistant.Status.Actived);
                }

                this.activeCell = active;
                break;
            }
            case msgDrag: {
                // An insertion is only requested while dragging, with a listener, an assistant and
                // a recorded neighbour pair.
                if (this.listener == null || this.assistant == null || this.lastNeighbors == null || this.status != CtrlStatus.Dragging) {
                    return;
                }

                // Only act if the pointer stayed between the same cells since the message was posted.
                neighbors = (DragCell[]) message.obj;
                if (neighbors == null || !this.sameNeighbors(neighbors, this.lastNeighbors)) {
                    return;
                }

                this.listener.onDragBetween(this, this.assistant.getDragInfo(), neighbors[0], neighbors[1]);
                break;
            }
            case msgPause: {
                if (this.assistant == null) {
                    return;
                }

                // Status is Pausing only while the onDragOutside callbacks run, then returns to
                // Dragging.
                this.setStatus(CtrlStatus.Pausing);
                Iterator iter = this.listeners.iterator();
                while (iter.hasNext()) {
                    ((DragMoveListener) iter.next()).onDragOutside(this.assistant.getDragInfo());
                }

                this.setStatus(CtrlStatus.Dragging);
                break;
            }
            case msgScrollUp: {
                if (this.listener != null) {
                    // false asks to scroll up and true to scroll down; the status is left
                    // unchanged.
                    this.listener.onScrollRequested(this, false);
                }

                return;
            }
            case msgScrollDown: {
                if (this.listener != null) {
                    this.listener.onScrollRequested(this, true);
                }

                return;
            }
            default:
                break;
        }
    }

    private void dispatchMove(int x, int y) {
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
            ((DragMoveListener) iter.next()).onDragMove(x, y);
        }
    }

    private void dispatchStart() {
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
            ((DragMoveListener) iter.next()).onDragStart();
        }
    }

    private void dispatchDragData(DragInfo data) {
        this.cancelMessages();
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
            ((DragMoveListener) iter.next()).onDragEnd(data);
        }
    }

    /**
     * Cancels pending hover and scroll messages before listeners start their animation, so none
     * fires during it.
     */
    final void dispatchAnimate(DragInfo data, Runnable start, Runnable finish) {
        this.cancelMessages();
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
            ((DragMoveListener) iter.next()).onDragAnimate(data, start, finish);
        }
    }

    /**
     * Closed means no drag; Closing lasts from release until reset and makes message handling and
     * finishDrag stop early.
     */
    public enum CtrlStatus {
        Dragging, Pausing, Closing, Closed
    }
}
