/*
 * Wraps a book-list record from the web service and turns each raw book entry into its matching
 * store object, once, at construction. mBooks has the same length and order as the record's
 * entries. The two-argument constructor also builds recommended-app objects, and the one-argument
 * form leaves the apps empty. Getters return the record's fields directly and the built arrays
 * themselves, not copies.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.evlerio.DkRecommendAppInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreAbsBookInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookListInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreFictionInfo;

import java.util.Date;

public class DkStoreBookList extends DkStoreItem {
    private final DkStoreBookListInfo mBookListInfo;
    private final DkStoreAbsBook[] mBooks;
    private final DkRecommendApp[] mApps;

    protected DkStoreBookList(DkStoreBookListInfo bookListInfo) {
        assert bookListInfo != null;
        this.mBookListInfo = bookListInfo;
        // Sized to the raw list so positions match; an entry that is neither book nor fiction
        // stays null when assertions are disabled.
        this.mBooks = new DkStoreAbsBook[this.mBookListInfo.mBooks.length];
        int index = 0;
        for (DkStoreAbsBookInfo bookInfo : this.mBookListInfo.mBooks) {
            if (bookInfo instanceof DkStoreBookInfo) {
                // index follows the for-each position, so the cast reads the same element as
                // bookInfo.
                this.mBooks[index] = new DkStoreBook((DkStoreBookInfo) this.mBookListInfo.mBooks[index]);
            } else if (bookInfo instanceof DkStoreFictionInfo) {
                this.mBooks[index] = new DkStoreFiction((DkStoreFictionInfo) this.mBookListInfo.mBooks[index]);
            } else {
                assert false;
            }
            index++;
        }
        // Without app data the list gets an empty array, so getApps never returns null from this
        // constructor.
        this.mApps = new DkRecommendApp[0];
    }

    protected DkStoreBookList(DkStoreBookListInfo bookListInfo, DkRecommendAppInfo[] appInfos) {
        assert bookListInfo != null;
        assert appInfos != null;
        this.mBookListInfo = bookListInfo;
        this.mBooks = new DkStoreAbsBook[this.mBookListInfo.mBooks.length];
        // Same dispatch as the other constructor, but indexed directly instead of through a
        // for-each loop.
        for (int index = 0; index < this.mBooks.length; index++) {
            if (this.mBookListInfo.mBooks[index] instanceof DkStoreBookInfo) {
                this.mBooks[index] = new DkStoreBook((DkStoreBookInfo) this.mBookListInfo.mBooks[index]);
            } else if (this.mBookListInfo.mBooks[index] instanceof DkStoreFictionInfo) {
                this.mBooks[index] = new DkStoreFiction((DkStoreFictionInfo) this.mBookListInfo.mBooks[index]);
            } else {
                assert false;
            }
        }
        this.mApps = new DkRecommendApp[appInfos.length];
        for (int index = 0; index < appInfos.length; index++) {
            // The element's declared type is already DkRecommendAppInfo, so this test is false
            // only for a null element, which leaves a null slot in mApps.
            if (appInfos[index] instanceof DkRecommendAppInfo) {
                this.mApps[index] = new DkRecommendApp(appInfos[index]);
            }
        }
    }

    public DkRecommendApp[] getApps() {
        return this.mApps;
    }

    public String getListId() {
        return this.mBookListInfo.mListId;
    }

    public String getLabel() {
        return this.mBookListInfo.mLabel;
    }

    public String getDescription() {
        return this.mBookListInfo.mDescription;
    }

    public Date getUpdatedDate() {
        return this.mBookListInfo.mUpdatedDate;
    }

    public String getCoverUri() {
        return this.mBookListInfo.mCoverUri;
    }

    public int getWeight() {
        return this.mBookListInfo.mWeight;
    }

    public String getBannerUri() {
        return this.mBookListInfo.mBannerUri;
    }

    public int getBookCount() {
        // Taken from the record's own count field, not from the length of getBooks().
        return this.mBookListInfo.mBookCount;
    }

    public DkStoreAbsBook[] getBooks() {
        return this.mBooks;
    }
}
