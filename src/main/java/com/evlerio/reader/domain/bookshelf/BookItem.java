/*
 * Immutable pair of a book's uuid and title, as read from the bookshelf table.
 */
package com.evlerio.reader.domain.bookshelf;

/**
 * One book on the bookshelf.
 */
public class BookItem {
    private final String bookUuid;
    private final String title;

    public BookItem(String bookUuid, String title) {
        this.bookUuid = bookUuid;
        this.title = title;
    }
}
