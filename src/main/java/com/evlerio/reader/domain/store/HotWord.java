package com.evlerio.reader.domain.store;

/**
 * A search hot word of the store, pointing at one book.
 */
public class HotWord {
    /**
     * StoreApi fills these from server items and throws when word or book_id is missing.
     */
    private final String word;
    private final String bookId;
    private final int type;

    public HotWord(String word, String bookId, int type) {
        this.word = word;
        this.bookId = bookId;
        this.type = type;
    }

    public String getWord() {
        return this.word;
    }

    public String getBookId() {
        return this.bookId;
    }
}
