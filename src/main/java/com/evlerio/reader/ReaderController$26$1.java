package com.evlerio.reader;

import com.evlerio.reader.domain.bookshelf.Book;
import com.evlerio.reader.ui.general.DkToast;
import com.evlerio.resources.R;

class ReaderController$26$1 implements Runnable {
    final Book book;
    final ReaderController$26 this$1;

    ReaderController$26$1(ReaderController$26 reader_controller_26, Book book) {
        this.this$1 = reader_controller_26;
        this.book = book;
    }

    @Override
    public void run() {
        try {
            // A null book from the import leaves bookOpened false, so the missing-file toast is
            // shown.
            if (this.book != null) {
                this.this$1.this$0.openBook(this.book);
                this.this$1.bookOpened = true;
            }
        } catch (Throwable th) {
            // a failed open is reported below as a missing file
        }
        if (!this.this$1.bookOpened) {
            DkToast.makeText(this.this$1.this$0.getContext(), R.string.bookshelf__shared__file_not_exist, 0).show();
        }
        // The waiting dialog is dismissed whatever the outcome, on the thread this runnable was
        // posted to.
        if (this.this$1.dialog.isShowing()) {
            this.this$1.dialog.dismiss();
        }
    }
}
