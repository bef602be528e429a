/*
 * Keeps the floating copy of the dragged cell: the cell's bitmap shown in a PopupDialog through a
 * DragView. DragController drives it with moves, status changes and end animations, stores the
 * DragInfo in it and reads its current bounds for hit-testing and auto-scroll.
 */
package com.evlerio.reader.ui.general.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.evlerio.common.ViewCapture;
import com.evlerio.core.ui.PopupDialog;

public class DragCtrlAssistant {
    private final PopupDialog popup;
    private final DragView dragView;
    final BitmapDrawable dragDrawable;
    final Rect startBounds;
    private final Rect hitRect;
    private DragInfo dragInfo;

    public DragCtrlAssistant(Context context, View bookView, DragCell cell, int x, int y) {
        Bitmap bmp = cell.getDragViewBitmap();
        this.dragDrawable = new BitmapDrawable(bmp);
        // Screen bounds of the book view, used when the DragView has no current rect yet.
        this.startBounds = ViewCapture.getRectOnScreen(bookView);
        this.popup = new PopupDialog(context);
        this.dragView = new DragView(this, context, new Point(x, y));
        this.popup.setContentView(this.dragView);
        this.hitRect = cell.getHitRect();
    }

    public void show(int x, int y) {
        this.popup.show();
        // Lifts the copy by scaling it from 1.0 to 1.1 in both directions as it appears.
        this.dragView.playScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.0f, null);
    }

    public void setStatus(Status status) {
        this.dragView.setStatus(status);
    }

    public void moveTo(int x, int y) {
        this.dragView.moveTo(x, y);
    }

    public void animateTo(Rect destination, float alpha, Runnable finish) {
        this.dragView.animateTo(destination, alpha, finish);
    }

    public void animateFinish(Runnable finish) {
        this.dragView.animateFinish(finish);
    }

    public DragInfo getDragInfo() {
        return this.dragInfo;
    }

    public void setDragInfo(DragInfo info) {
        this.dragInfo = info;
    }

    public void dismiss() {
        this.popup.dismiss();
    }

    // Current bounds of the dragged view, clipped to the size of the original cell.
    public Rect getCurrentBounds() {
        // Before the DragView reports a rect, the book view's starting bounds stand in.
        Rect ret = this.dragView.getCurrentRect();
        if (ret == null) {
            ret = this.startBounds;
        }

        int left = ret.left;
        int top = ret.top;
        // Example: a 120 x 180 rect with a 100 x 150 hit rect gives 100 x 150 from the same
        // top-left, so the enlarged copy does not overstate its overlap with cells.
        int right = ret.left + Math.min(this.hitRect.width(), ret.width());
        int bottom = ret.top + Math.min(this.hitRect.height(), ret.height());
        return new Rect(left, top, right, bottom);
    }

    public enum Status {
        Normal, Actived, Dissmiss
    }
}
