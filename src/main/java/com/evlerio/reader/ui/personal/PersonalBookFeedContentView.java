/*
 * Renders the text of a book feed as the FeedContent for feed type 2. onFinishInflate sets the
 * description's line gap once; bind later fills or hides that same description view.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evlerio.UiRes;
import com.evlerio.reader.domain.social.feeds.BookFeed;
import com.evlerio.reader.domain.social.feeds.BookFeedContent;
import com.evlerio.reader.domain.social.feeds.Feed;
import com.evlerio.reader.ui.general.DkTextView;

public class PersonalBookFeedContentView extends LinearLayout implements FeedContent {
    public PersonalBookFeedContentView(Context context) {
        super(context);
    }

    public PersonalBookFeedContentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getFeedType() {
        return 2;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bind(Feed feed, boolean expanded) {
        // The casts are unchecked, so the feed must be a BookFeed holding BookFeedContent or a
        // ClassCastException is thrown.
        bind((BookFeedContent) ((BookFeed) feed).getContent(), expanded);
    }

    @Override
    protected void onFinishInflate() {
        // The line gap is set here because the child views exist only once inflation is done.
        super.onFinishInflate();
        ((DkTextView) findViewById(UiRes.id.personal__book_feed_content_view__desc)).setLineGap(1.3d);
    }

    /**
     * Expanded mode shows unlimited lines with partial drawing; otherwise at most 4 lines.
     */
    private void bind(BookFeedContent bookFeedContent, boolean expanded) {
        DkTextView dkTextView = (DkTextView) findViewById(UiRes.id.personal__book_feed_content_view__desc);
        if (!TextUtils.isEmpty(bookFeedContent.text)) {
            // Bitmap caching is turned on only while there is text to show.
            dkTextView.setUseBitmapCache(true);
            dkTextView.setText(bookFeedContent.text);
            dkTextView.setVisibility(View.VISIBLE);
            dkTextView.setMaxLines(expanded ? Integer.MAX_VALUE : 4);
            dkTextView.setUsePartialDraw(expanded);
            return;
        }
        // Null or empty text hides the view and turns caching off; the text is still set, so no
        // earlier feed's text stays in the view.
        dkTextView.setUseBitmapCache(false);
        dkTextView.setText(bookFeedContent.text);
        dkTextView.setVisibility(View.GONE);
    }
}
