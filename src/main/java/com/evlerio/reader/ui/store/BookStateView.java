/*
 * Label that shows a book's download state as a ring-style progress drawable. It is fed either a
 * bookshelf item or a download-center task. Running or pending downloads record the book's UUID
 * and update progress. Success or failure is reported to the callback with the UUID held at that
 * moment. Detaching from the window notifies the detached listener once and clears the UUID.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evlerio.R;
import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.reader.domain.downloadcenter.BookDownloadInfo;
import com.evlerio.reader.domain.downloadcenter.DownloadCenterTask;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.general.ScheduleDrawable;
import com.evlerio.reader.ui.general.UiUtils;

public class BookStateView extends DkLabelView {

    private String bookUuid = null;
    private BookStateDetachedListener detachedListener = null;
    private BookStateCallback callback = null;

    public BookStateView(Context context) {
        this(context, null);
    }

    public BookStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BookStateCallback callback) {
        this.callback = callback;
    }

    public void setDetachedListener(BookStateDetachedListener listener) {
        this.detachedListener = listener;
    }

    public String getBookUuid() {
        return bookUuid;
    }

    /**
     * Failed downloads report a stop using whatever UUID was bound earlier, which may be null.
     * Other states, such as finished items, change nothing.
     */
    public void bindBookItem(BookItem bookItem) {
        if (bookItem.isPending() || (bookItem.isDownloading() && !bookItem.isDownloadFailed())) {
            bookUuid = bookItem.getBookUuid();
            setProgress(bookItem.getDownloadProgress(), bookItem.isPending());
        } else if (bookItem.isDownloadFailed()) {
            notifyCallback(false);
            return;
        } else {
            return;
        }
    }

    /**
     * A null task and a success report first and then clear the UUID, so the callback still
     * receives it. A failure reports but keeps the UUID.
     */
    public void bindDownloadTask(DownloadCenterTask downloadTask) {
        if (downloadTask == null) {
            notifyCallback(false);
            clearBookUuid();
        } else if (downloadTask.isSucceeded()) {
            notifyCallback(true);
            clearBookUuid();
        } else if (downloadTask.isFailed()) {
            notifyCallback(false);
        } else if (downloadTask.isRunning() || downloadTask.isPending()) {
            bookUuid = ((BookDownloadInfo) downloadTask.getTaskInfo()).bookUuid;
            // Task progress is a percentage, so 45 becomes 0.45 for the drawable.
            setProgress(((float) downloadTask.getProgress()) * 1.0f / 100f, downloadTask.isPending());
        }
    }

    /**
     * The listener is nulled after one call, so it is not notified again on a later detach unless
     * set again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (detachedListener != null) {
            detachedListener.onDetached(bookUuid, this);
            detachedListener = null;
        }
        clearBookUuid();
        super.onDetachedFromWindow();
    }

    private void notifyCallback(boolean finish) {
        if (callback != null) {
            if (finish) {
                callback.onCompleted(bookUuid);
            } else {
                callback.onStopped(bookUuid);
            }
        }
    }

    private void clearBookUuid() {
        bookUuid = null;
    }

    /**
     * The first call replaces the text and background with a two-ring drawable whose rings share
     * one color. Later calls reuse that drawable and only update its progress.
     */
    private void setProgress(float progress, boolean pending) {
        ScheduleDrawable scheduleDrawable;
        Drawable background = getBackground();
        if (background == null || !(background instanceof ScheduleDrawable)) {
            setText("");
            int color = getResources().getColor(R.color.general__shared__ff6518);
            scheduleDrawable = new ScheduleDrawable(getContext());
            scheduleDrawable.setDrawStyle(ScheduleDrawable.DrawStyle.TWO_RINGS);
            scheduleDrawable.setRing(-1, 0.0f);
            scheduleDrawable.setPrimaryColor(color);
            scheduleDrawable.setSecondaryColor(color);
            UiUtils.setBackground(this, scheduleDrawable);
        } else {
            scheduleDrawable = (ScheduleDrawable) background;
        }
        scheduleDrawable.setProgress(progress, pending);
        invalidate();
    }
}
