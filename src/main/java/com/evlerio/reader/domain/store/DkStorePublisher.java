/*
 * Wraps a publisher record from the web service and exposes its name and intro. It converts the
 * record's raw book entries into store book or fiction objects once, in the constructor. The books
 * array keeps the same length and order as the record's entries.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.evlerio.DkStoreAbsBookInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreFictionInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStorePublisherInfo;

public class DkStorePublisher extends DkStoreItem {
    /**
     * Holds the publisher record despite the field's name.
     */
    private final DkStorePublisherInfo mBookListInfo;
    private final DkStoreAbsBook[] mBooks;

    protected DkStorePublisher(DkStorePublisherInfo bookListInfo) {
        assert bookListInfo != null;
        this.mBookListInfo = bookListInfo;
        this.mBooks = new DkStoreAbsBook[this.mBookListInfo.mBooks.length];
        // index follows the for-each position, so each cast reads the same element that was
        // type-tested.
        int index = 0;
        for (DkStoreAbsBookInfo bookInfo : this.mBookListInfo.mBooks) {
            if (bookInfo instanceof DkStoreBookInfo) {
                this.mBooks[index] = new DkStoreBook((DkStoreBookInfo) this.mBookListInfo.mBooks[index]);
            } else if (bookInfo instanceof DkStoreFictionInfo) {
                this.mBooks[index] = new DkStoreFiction((DkStoreFictionInfo) this.mBookListInfo.mBooks[index]);
            } else {
                // An unrecognised entry leaves a null slot in mBooks when assertions are disabled.
                assert false;
            }
            index++;
        }
    }

    public String getPublisherName() {
        return this.mBookListInfo.mPublisherName;
    }

    public String getIntro() {
        return this.mBookListInfo.mIntro;
    }

    public DkStoreAbsBook[] getBooks() {
        return this.mBooks;
    }
}
