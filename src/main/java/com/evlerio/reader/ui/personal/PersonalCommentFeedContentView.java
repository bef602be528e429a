/*
 * Renders a comment feed's title, body and score as the FeedContent for feed type 0.
 * onFinishInflate finds the body view once and keeps it in contentView, so bind depends on
 * inflation having finished. The title and score views are looked up again on each bind.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.UiRes;
import com.evlerio.reader.domain.social.feeds.CommentFeed;
import com.evlerio.reader.domain.social.feeds.CommentFeedContent;
import com.evlerio.reader.domain.social.feeds.Feed;
import com.evlerio.reader.ui.general.DkTextView;
import com.evlerio.reader.ui.store.comment.DkCommentScoreView;

public class PersonalCommentFeedContentView extends LinearLayout implements FeedContent {
    private DkTextView contentView = null;

    public PersonalCommentFeedContentView(Context context) {
        super(context);
    }

    public PersonalCommentFeedContentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getFeedType() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bind(Feed feed, boolean expanded) {
        // The feed must be a CommentFeed whose content is CommentFeedContent; the casts are
        // unchecked.
        bind((CommentFeedContent) ((CommentFeed) feed).getContent(), expanded);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (DkTextView) findViewById(UiRes.id.personal__comment_feed_content_view__content);
        contentView.setLineGap(1.3d);
    }

    private void bind(CommentFeedContent commentFeedContent, boolean expanded) {
        // The body is always shown, even when empty; expanded lifts the 4-line limit and turns on
        // partial drawing.
        contentView.setUseBitmapCache(true);
        contentView.setText(commentFeedContent.content);
        contentView.setMaxLines(expanded ? Integer.MAX_VALUE : 4);
        contentView.setUsePartialDraw(expanded);
        TextView textView = (TextView) findViewById(UiRes.id.personal__comment_feed_content_view__title);
        textView.setText(commentFeedContent.title);
        // A collapsed item keeps the title on one line. The score after it is halved with integer
        // division, so 7 becomes 3.
        textView.setSingleLine(!expanded);
        ((DkCommentScoreView) findViewById(UiRes.id.personal__comment_feed_content_view__score)).setScore(commentFeedContent.score / 2);
    }
}
