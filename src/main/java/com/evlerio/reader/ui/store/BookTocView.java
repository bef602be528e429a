/*
 * List view for a book's table of contents, backed by an adapter built with this view; setBookToc
 * stores the entries and asks that adapter to refresh.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.common.webservices.evlerio.DkStoreBookTocInfo;
import com.evlerio.reader.ui.general.DkWebListView;
import com.evlerio.reader.ui.general.ListAdapter;

public class BookTocView extends DkWebListView {
    /**
     * Package-visible entries, held as passed rather than copied, and null until setBookToc is
     * called.
     */
    DkStoreBookTocInfo[] toc = null;
    private final ListAdapter adapter = new BookTocAdapter(this);

    public BookTocView(Context context) {
        this(context, null);
    }

    public BookTocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);

        // Sets a fixed 30dp row spacing, converted to pixels for the current display.
        setRowSpacing(DisplayUtils.dip2px(getContext(), 30f));
    }

    public void setBookName(String name) {
    }

    public void setBookToc(DkStoreBookTocInfo[] toc) {
        this.toc = toc;
        adapter.refresh(false);
    }

    public DkWebListView getListView() {
        return this;
    }
}
