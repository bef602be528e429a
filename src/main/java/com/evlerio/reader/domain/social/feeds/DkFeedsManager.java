/*
 * Process-wide entry point for loading social feeds, their comments and details, and for posting
 * comments and requesting feed actions, operations, updates and replies. Each call builds a
 * session or callback object, passing it this manager, and either opens it with caching disabled
 * or routes it through an account query, a login request or the comment service. The personal
 * account session is captured at construction and replaced with a fresh one before each action,
 * operation, update or reply request. Listeners added here are kept in a set.
 */
package com.evlerio.reader.domain.social.feeds;

import android.content.Context;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.WebSession.CacheStrategy;
import com.evlerio.reader.domain.account.AccountListener;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.account.User;
import com.evlerio.reader.domain.comment.DkComment;
import com.evlerio.reader.domain.social.service.FeedsWebService;
import com.evlerio.reader.ui.general.DimenUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import miuipub.net.exception.AccessDeniedException;
import miuipub.net.exception.AuthenticationFailureException;

import org.json.JSONException;

public class DkFeedsManager {

	/**
	 * Set by init; getInstance returns null before that.
	 */
	private static DkFeedsManager instance;
	final Context context;
	private final AccountManager accountManager;
	private final AccountListener accountListener;
	/**
	 * Feed.TYPES when built through init.
	 */
	final int[] feedTypes;
	/**
	 * A set, so adding the same listener twice keeps one entry; add and remove ignore null.
	 */
	private final HashSet<FeedsListener> listeners = new HashSet<>();
	/**
	 * Reassigned by the request methods below; sessions opened earlier keep the object they were
	 * given.
	 */
	AccountSession personalAccount;
	static Object lock = new Object();

	protected DkFeedsManager(Context context, AccountManager accountManager, int[] feedTypes) {
		this.context = context;
		this.accountManager = accountManager;
		this.feedTypes = feedTypes;
		this.accountListener = new FeedsAccountListener(this);
		// Registration happens in the constructor, so every instance listens for account changes
		// from creation.
		this.accountManager.addAccountListener(this.accountListener);
		this.personalAccount = new AccountSession(this.accountManager.getAccount(PersonalAccount.class));
	}

	public static void init(Context context, AccountManager accountManager) {
		instance = new DkFeedsManager(context, accountManager, Feed.TYPES);
	}

	public static DkFeedsManager getInstance() {
		return instance;
	}

	public void addListener(FeedsListener listener) {
		if (listener != null) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(FeedsListener listener) {
		if (listener != null) {
			this.listeners.remove(listener);
		}
	}

	private void notifyFeedRemoved(String feedId) {
		// Iterating a copy lets a listener add or remove listeners from inside its callback
		// without a ConcurrentModificationException.
		for (FeedsListener listener : new HashSet<>(this.listeners)) {
			listener.onFeedRemoved(feedId);
		}
	}

	private void notifyFeedUpdated(String feedId, FeedUpdate feedUpdate) {
		for (FeedsListener listener : new HashSet<>(this.listeners)) {
			listener.onFeedUpdated(feedId, feedUpdate);
		}
	}

	private void notifyFeedChanged(Feed feed) {
		for (FeedsListener listener : new HashSet<>(this.listeners)) {
			listener.onFeedChanged(feed);
		}
	}

	public void loadFeeds(String startFeedId, int siteId, FeedsLoadListener listener) {
		if (listener != null) {
		} else {
			// A null listener is replaced by a default one, so the load still runs.
			listener = new DefaultFeedsLoadListener(this);
		}
		// Uses the account session captured earlier, unlike the request methods that refresh it
		// first.
		new LoadFeedsSession(this, this.personalAccount, startFeedId, siteId, listener).open(CacheStrategy.DISABLE_CACHE);
	}

	public void loadFeedList(String userId, int last_items_limit, boolean loadAll, FeedsLoadListener listener) {
		// Without loadAll and with no personal account, this reports an empty list at once and
		// makes no request. listener must not be null here.
		if (loadAll || !this.personalAccount.isEmpty()) {
			this.accountManager.queryAccount(PersonalAccount.class, new LoadFeedListCallback(this, userId, last_items_limit, listener, loadAll));
			return;
		}
		listener.onFeedsLoaded(new ArrayList(), "");
	}

	public void loadUserFeeds(String userId, FeedCommentsListener listener) {
		if (listener != null) {
		} else {
			// A null listener is replaced by a default one before the account is queried.
			listener = new DefaultFeedCommentsListener(this);
		}
		this.accountManager.queryAccount(PersonalAccount.class, new LoadUserFeedsCallback(this, userId, listener));
	}

	public void loadFeedComments(Feed feed, FeedCommentsListener listener) {
		// Type 0 feeds load their comments directly without login; every other type first goes
		// through a login request whose prompt comes from getLoginReason.
		if (feed.getType() == 0) {
			loadUsefulComments(feed, listener);
		} else {
			this.accountManager.requestLogin(new LoadFeedCommentsLoginCallback(this, feed, listener), getLoginReason(feed));
		}
	}

	public void postComment(Feed feed, String comment, CommentRef ref, HashMap userMapSoFar, FeedCommentsListener listener) {
		if (feed.getType() == 0) {
			String text;
			if (ref == null) {
				text = comment;
			} else {
				User user;
				// Without a user map the reply prefix is built from the user id with a null user.
				if (userMapSoFar == null) {
					user = null;
				} else {
					user = (User) userMapSoFar.get(ref.userId);
				}
				text = DimenUtils.getReplyPrefix(this.context, ref.userId, user) + comment;
			}
			// With no reference comment the reply target id passed is the empty string.
			DkComment.get().postReply(feed.getBookId(), feed.getCommentId(), ref == null ? "" : ref.commentId, text, new PostCommentListener(this, listener));
			return;
		}
		this.accountManager.requestLogin(new PostCommentLoginCallback(this, feed, comment, ref, listener), getLoginReason(feed));
	}

	/**
	 * Maps feed type 2 to the book-action login message and type 1 to the note-action message; any
	 * other type, such as 0, yields an empty string.
	 */
	private String getLoginReason(Feed feed) {
		String loginReason = "";
		if (feed.getType() == 2) {
			return this.context.getResources().getString(com.evlerio.res.R.string.personal__feed__book_action_mi_login_reason);
		}
		if (feed.getType() == 1) {
			return this.context.getResources().getString(com.evlerio.res.R.string.personal__feed__note_action_mi_login_reason);
		}
		return loginReason;
	}

	public void loadFeedDetail(String feedId, int siteId, FeedsLoadListener listener) {
		this.accountManager.queryAccount(PersonalAccount.class, new LoadFeedDetailCallback(this, feedId, siteId, listener));
	}

	public void requestFeedAction(String feedId, String endpoint, int siteId, FeedsLoadListener listener) {
		// Rebuilds the session from AccountManager.get() rather than the injected account manager,
		// so the latest personal account is used.
		this.personalAccount = new AccountSession(AccountManager.get().getAccount(PersonalAccount.class));
		new FeedActionSession(this, this.personalAccount, feedId, endpoint, siteId, listener).open(CacheStrategy.DISABLE_CACHE);
	}

	public void requestFeedOperation(String endpoint, String op, FeedOperationListener listener) {
		this.personalAccount = new AccountSession(AccountManager.get().getAccount(PersonalAccount.class));
		new FeedOperationSession(this, this.personalAccount, endpoint, op, listener).open(CacheStrategy.DISABLE_CACHE);
	}

	public void requestFeedUpdate(String feedId, String jsonUpdate, int siteId, FeedUpdateListener feedUpdateListener) {
		// A null listener makes this a silent no-op, unlike loadFeeds, which substitutes a
		// default.
		if (feedUpdateListener != null) {
			this.personalAccount = new AccountSession(AccountManager.get().getAccount(PersonalAccount.class));
			new FeedUpdateSession(this, this.personalAccount, feedId, jsonUpdate, siteId, feedUpdateListener).open(CacheStrategy.DISABLE_CACHE);
		}
	}

	public void requestFeedReply(Feed feed, int op, FeedRepliesListener repliesListener) {
		// Same null-listener rule as requestFeedUpdate.
		if (repliesListener != null) {
			this.personalAccount = new AccountSession(AccountManager.get().getAccount(PersonalAccount.class));
			new FeedReplySession(this, this.personalAccount, feed, op, repliesListener).open(CacheStrategy.DISABLE_CACHE);
		}
	}

	public void requestFeedDetail(String feedId, FeedDetailListener feedDetailListener) {
		// Opened without an account session.
		new FeedDetailSession(this, feedId, feedDetailListener).open(CacheStrategy.DISABLE_CACHE);
	}

	private WebResult fetchFeedPage(WebSession webSession, Collection ids) throws IOException, AccessDeniedException,
			AuthenticationFailureException, JSONException {
		return FeedsWebService.fetchFeeds(webSession, ids);
	}

	private void loadUsefulComments(Feed feed, FeedCommentsListener listener) {
		// Fetches with the flag set to true; results go to a UsefulCommentsListener holding the
		// feed and the caller's listener.
		DkComment.get().fetchComments(feed.getBookId(), feed.getCommentId(), true, new UsefulCommentsListener(this, feed, listener));
	}

	static class DkUsefulCommentsInfo implements Serializable {
		DkUsefulCommentsInfo() {
		}
	}
}
