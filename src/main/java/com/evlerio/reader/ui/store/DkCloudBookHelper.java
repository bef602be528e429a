/*
 * Works out a store book's cloud status for display by combining the user's purchase list, any
 * purchase in progress and the matching bookshelf item. A single instance is created on first use
 * and registered with the purchased-books and purchased-fictions managers. A change in either list
 * makes it call onStatusChanged on each entry of its listener list.
 */
package com.evlerio.reader.ui.store;

import android.text.TextUtils;

import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.reader.domain.bookshelf.BookState;
import com.evlerio.reader.domain.bookshelf.BookType;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;
import com.evlerio.reader.domain.cloud.DkCloudPurchasedBook;
import com.evlerio.reader.domain.cloud.DkUserPurchasedBooksManager;
import com.evlerio.reader.domain.cloud.DkUserPurchasedFictionsManager;
import com.evlerio.reader.domain.cloud.PurchasedBooksListener;
import com.evlerio.reader.domain.cloud.PurchasedFictionsListener;

import java.util.Iterator;
import java.util.LinkedList;

public class DkCloudBookHelper implements PurchasedBooksListener, PurchasedFictionsListener {
    private static DkCloudBookHelper instance = null;
    /**
     * Raw list whose entries are cast to BookStatusListener when notified.
     */
    private LinkedList listeners = new LinkedList();

    private DkCloudBookHelper() {
    }

    public static DkCloudBookHelper getInstance() {
        // The first call creates the instance and subscribes it to both purchase managers; later
        // calls return the same object.
        if (instance == null) {
            instance = new DkCloudBookHelper();
            DkUserPurchasedBooksManager.getInstance().addListener(instance);
            DkUserPurchasedFictionsManager.getInstance().addListener(instance);
        }
        return instance;
    }

    public CloudBookStatus getBookStatus(String bookUuid) {
        // The uuid must be non-empty.
        assert !TextUtils.isEmpty(bookUuid);

        CloudBookStatus status = CloudBookStatus.NORMAL;
        String bookRevision = null;
        // Purchases count only while a personal account is present; a match marks the book ORDER
        // and keeps its cloud revision for the update check below.
        if (AccountManager.getInstance().hasAccount(PersonalAccount.class)) {
            for (Iterator iterator = DkUserPurchasedBooksManager.getInstance().getPurchasedBooks().iterator(); iterator.hasNext(); ) {
                DkCloudPurchasedBook book = (DkCloudPurchasedBook) iterator.next();
                if (TextUtils.equals(book.getBookUuid(), bookUuid)) {
                    bookRevision = book.getRevision();
                    status = CloudBookStatus.ORDER;
                    break;
                }
            }
        }

        // A purchase in progress overrides every other status.
        if (PurchaseDialogManager.getInstance().isTrading(bookUuid)) {
            status = CloudBookStatus.TRADING;
        } else {
            BookItem bookItem = BookshelfManager.getInstance().getBookByUuid(bookUuid);
            // A book missing from the shelf keeps the result of the purchase check, ORDER or
            // NORMAL.
            if (bookItem != null) {
                // Normal-type items, and any item being updated, are judged by their state:
                // cloud-only gives ORDER, any other non-normal state gives DOWNLOADING, and a
                // normal state leads to the revision comparison.
                if (bookItem.getBookType() == BookType.NORMAL || bookItem.getBookState() == BookState.UPDATING) {
                    BookState state = bookItem.getBookState();
                    if (state == BookState.CLOUDONLY) {
                        status = CloudBookStatus.ORDER;
                    } else if (state != BookState.NORMAL) {
                        status = CloudBookStatus.DOWNLOADING;
                    } else if (TextUtils.isEmpty(bookRevision) || bookRevision.compareTo(bookItem.getLastRevision()) <= 0) {
                        status = CloudBookStatus.DOWNLOAD;
                    } else {
                        status = CloudBookStatus.UPDATE;
                    }
                } else if (bookItem.getBookType() == BookType.TRIAL) {
                    status = CloudBookStatus.UPDATE;
                }
            }
        }

        return status;
    }

    /**
     * Both purchase-list callbacks forward to every registered status listener.
     */
    @Override
    public void onPurchasedFictionsChanged() {
        notifyListeners();
    }

    @Override
    public void onPurchasedBooksChanged() {
        notifyListeners();
    }

    @Override
    public void onPurchasedStateChanged() {
    }

    @Override
    public void onBooksPurchased(String[] bookUuids) {
    }

    @Override
    public void onBooksRemoved(String[] bookUuids) {
    }

    private void notifyListeners() {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            BookStatusListener listener = (BookStatusListener) iterator.next();
            listener.onStatusChanged();
        }
    }

    /**
     * Results of getBookStatus; NORMAL means no purchase, trade or shelf rule applied.
     */
    public enum CloudBookStatus {

        NORMAL,
        TRADING,
        ORDER,
        DOWNLOAD,
        DOWNLOADING,
        UPDATE,
    }

}
