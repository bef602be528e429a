/*
 * Renders a note feed as the FeedContent for feed type 1: the note text and the quoted reference
 * text in a PinView. bind handles the two separately, so either can be hidden while the other
 * shows. Each gets the same collapsed limit of 4 lines, with caching on only when it has text.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evlerio.UiRes;
import com.evlerio.reader.domain.social.feeds.Feed;
import com.evlerio.reader.domain.social.feeds.NoteFeed;
import com.evlerio.reader.domain.social.feeds.NoteFeedContent;
import com.evlerio.reader.ui.general.DkTextView;
import com.evlerio.reader.ui.general.PinView;

public class PersonalNoteFeedContentView extends LinearLayout implements FeedContent {
    public PersonalNoteFeedContentView(Context context) {
        super(context);
    }

    public PersonalNoteFeedContentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getFeedType() {
        return 1;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bind(Feed feed, boolean expanded) {
        // The feed must be a NoteFeed holding NoteFeedContent; the casts are unchecked.
        bind((NoteFeedContent) ((NoteFeed) feed).getContent(), expanded);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((DkTextView) findViewById(UiRes.id.personal__note_feed_content_view__note)).setLineGap(1.3d);
    }

    private void bind(NoteFeedContent noteFeedContent, boolean expanded) {
        // This stays unlimited when expanded; only the reference branch lowers it, to 4, for
        // collapsed items.
        int refMaxLines = Integer.MAX_VALUE;
        DkTextView dkTextView = (DkTextView) findViewById(UiRes.id.personal__note_feed_content_view__note);
        if (!TextUtils.isEmpty(noteFeedContent.note)) {
            dkTextView.setVisibility(View.VISIBLE);
            dkTextView.setUseBitmapCache(true);
            dkTextView.setText(noteFeedContent.note);
            dkTextView.setMaxLines(expanded ? Integer.MAX_VALUE : 4);
            dkTextView.setUsePartialDraw(expanded);
        } else {
            dkTextView.setVisibility(View.GONE);
            dkTextView.setUseBitmapCache(false);
            // Clearing the text keeps the hidden view from holding an earlier feed's note.
            dkTextView.setText("");
        }
        PinView pinView = (PinView) findViewById(UiRes.id.personal__note_feed_content_view__ref_text);
        if (!TextUtils.isEmpty(noteFeedContent.refText)) {
            pinView.setText(noteFeedContent.refText);
            pinView.setVisibility(View.VISIBLE);
            // With expanded false, refMaxLines becomes 4; with true it stays Integer.MAX_VALUE.
            if (!expanded) {
                refMaxLines = 4;
            }
            pinView.setMaxLines(refMaxLines);
            pinView.setUseBitmapCache(true);
            pinView.setUsePartialDraw(expanded);
            return;
        }
        // Null or empty reference text is still passed on before the view is hidden and its
        // caching turned off.
        pinView.setText(noteFeedContent.refText);
        pinView.setVisibility(View.GONE);
        pinView.setUseBitmapCache(false);
    }
}
