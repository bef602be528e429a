/*
 * Copies the content behind a Uri into the local book directory, named after the Uri's last path
 * segment, and imports the copy into the bookshelf. It then posts ReaderController$26$1 with the
 * resulting book to open it and close the waiting dialog. Any failure posts the same runnable with
 * no book. bookOpened is the state the posted runnable sets and reads.
 */
package com.evlerio.reader;

import android.net.Uri;

import com.evlerio.core.io.FileUtils;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.ui.general.WaitingDialog;

import java.io.File;
import java.io.IOException;

class ReaderController$26 implements Runnable {
    /**
     * Written by ReaderController$26$1 after a successful open and read there to decide on the
     * toast.
     */
    boolean bookOpened;
    final ReaderController controller;
    final Uri uri;
    final WaitingDialog dialog;

    ReaderController$26(ReaderController readerController, Uri uri, WaitingDialog dialog) {
        this.controller = readerController;
        this.uri = uri;
        this.dialog = dialog;
        this.bookOpened = false;
    }

    @Override
    public void run() {
        try {
            // A null last segment makes new File throw, which the catch below handles like any
            // other failure.
            File localFile = new File(ReaderEnv.get().getLocalBookDirectory(), fileNameOf(this.uri.getLastPathSegment()));
            FileUtils.copy(this.controller.getContext().getContentResolver().openInputStream(this.uri), localFile);
            com.evlerio.core.sys.ThreadUtils.post(new ReaderController$26$1(this, BookshelfManager.get().importFile(localFile)));
        } catch (Throwable th) {
            // A failed copy or import is handed on as no book: the missing-file toast is shown and
            // the waiting dialog dismissed on the UI thread.
            com.evlerio.core.sys.ThreadUtils.post(new ReaderController$26$1(this, null));
        }
    }

    /**
     * getName() drops directory parts; for example segment "a/b.epub" yields "b.epub", so the copy
     * lands directly in the book directory.
     */
    private static String fileNameOf(String segment) throws IOException {
        String name = new File(segment).getName();
        // An empty name, "." or ".." would name a directory rather than a file, so they are
        // rejected; run() turns the IOException into a no-book post.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            throw new IOException("Invalid file name: " + segment);
        }
        return name;
    }
}
