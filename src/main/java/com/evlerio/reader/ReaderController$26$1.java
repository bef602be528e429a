/*
 * Finishes an import on the thread it is posted to. It opens the book if one was imported and
 * marks the owning task as opened. Otherwise it shows a file-not-exist toast, and in both cases it
 * closes the waiting dialog if it is still showing.
 */
package com.evlerio.reader;

import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.ui.general.DkToast;
import com.evlerio.resources.R;

class ReaderController$26$1 implements Runnable {
    final Book book;
    final ReaderController$26 importTask;

    ReaderController$26$1(ReaderController$26 importTask, Book book) {
        this.importTask = importTask;
        this.book = book;
    }

    @Override
    public void run() {
        try {
            if (this.book != null) {
                this.importTask.controller.openBook(this.book);
                // Set only after openBook returns normally, so a thrown open leaves the flag
                // false.
                this.importTask.bookOpened = true;
            }
        } catch (Throwable th) {
            // a failed open is reported below as a missing file
        }
        if (!this.importTask.bookOpened) {
            DkToast.makeText(this.importTask.controller.getContext(), R.string.bookshelf__shared__file_not_exist, 0).show();
        }
        // Dismissed on both outcomes, so the waiting dialog never outlives the import.
        if (this.importTask.dialog.isShowing()) {
            this.importTask.dialog.dismiss();
        }
    }
}
