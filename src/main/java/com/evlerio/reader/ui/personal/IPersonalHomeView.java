/*
 * Contract for the personal home screen view. Through it, callers refresh the screen, show the
 * account and a refreshing state, run an action behind a login, and control the feeds tabs:
 * selection, visibility, badge, count, offset, titles, type and change listener. It also gives
 * access to the feeds list view and the root View.
 */
package com.evlerio.reader.ui.personal;

import android.view.View;

import com.evlerio.core.ui.TabChangeListener;
import com.evlerio.reader.domain.account.Account;
import com.evlerio.reader.ui.general.DkWebListView;

public interface IPersonalHomeView {
    void refresh();

    void setScrollProgress(double progress);

    void setSelectedFeedsTab(int index);

    void updateAccount(Account passportAccount);

    void setRefreshing(boolean refreshing);

    boolean runAfterLogin(String title, Object extra, boolean silent, Runnable action);

    void setUnreadCount(int count);

    void setFeedsTabVisible(boolean visible);

    boolean isFeedsTabVisible();

    void setFeedsTabBadge(int count);

    void setFeedsTabCount(int count);

    void setFeedsTabOffset(int offset);

    DkWebListView getFeedsListView();

    int getSelectedFeedsTabIndex();

    View getView();

    void setCurrentFeedsTabType(FeedsTabType feedsTabType);

    void setFeedsTabChangeListener(TabChangeListener onTabChangedListener);

    void setLeftFeedsTabTitle(String title);

    void setRightFeedsTabTitle(String title);

    /**
     * The three kinds of feed a tab can show; one is chosen through setCurrentFeedsTabType.
     */
    public enum FeedsTabType {
        UserInvolvedComments,
        UserFeeds,
        SquareFeeds
    }
}
