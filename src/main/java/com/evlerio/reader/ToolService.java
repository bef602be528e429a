/*
 * Keeps an ongoing notification that shows two search hot words from the store, each opening its
 * book, plus buttons for search and for personal settings. Creating the service starts a fetch
 * when the tool is supported and enabled. When that fetch closes, the fetching flag clears and the
 * notification is drawn from the fetched list or from built-in defaults. Bound clients get
 * ToolBinder and call refresh() to redraw or remove it. Each redraw starts a new fetch if the last
 * one began at least ten minutes ago and the network is connected.
 */
package com.evlerio.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.evlerio.core.R;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.prefs.PersonalPrefsInterface;
import com.evlerio.reader.domain.account.prefs.PersonalPrefsProvider;
import com.evlerio.reader.domain.store.HotWord;
import com.evlerio.reader.domain.store.StoreApi;
import com.evlerio.reader.domain.store.StoreConfig;
import com.evlerio.reader.ui.audio.NotificationBuilders;

import java.util.ArrayList;
import java.util.List;

public class ToolService extends Service {

    /**
     * The list from the last fetch whose status was 0. It stays null until then, and while it is
     * null the defaults are shown.
     */
    private volatile List<HotWord> hotWords;
    /**
     * Created on the first draw and reused for every later notification.
     */
    private RemoteViews notificationViews;

    /**
     * Starts true so refresh() cannot show the notification before the first fetch finishes or is
     * skipped. Volatile because refresh() may run on a background thread.
     */
    private volatile boolean fetching = true;

    /**
     * Set when a fetch attempt begins. The starting value of -1 makes the first interval check
     * pass.
     */
    private volatile long lastFetchTime = -1;
    private final ToolBinder binder = new ToolBinder();

    /**
     * The same instance is returned to every bound client, and its one action is refresh().
     */
    public class ToolBinder extends Binder {
        private ToolBinder() {}

        public final void refresh() {
            // Any failed condition removes the notification instead of showing stale content. It
            // is posted with notify, so it is also cancelled by its id.
            if (ToolManager.get().support() && !fetching && PersonalPrefsProvider.get().isToolbarEnabled()) {
                refreshNotification();
            } else {
                stopForeground(true);
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(100000);
                }
            }
        }
    }

    public ToolService() {
        // The fetch starts here, before onCreate. When the fetch is skipped, fetching is cleared
        // at once so refresh() is not blocked forever.
        fetchContentFromServer();
    }

    private void fetchContentFromServer() {
        if (ToolManager.get().support() && PersonalPrefsProvider.get().isToolbarEnabled()) {
            // The request is deferred until the app reports that it is ready.
            DkApp.get().runWhenReady(new Runnable() {
                public void run() {
                    fetchSearchHotWord();
                }
            });
        } else {
            fetching = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void fetchSearchHotWord() {
        new WebSession(StoreConfig.SESSION_CONFIG) {
            WebResult<List<HotWord>> result = new WebResult<>();

            @Override
            protected void onSessionTry() throws Exception {
                // Recorded before the request, so the redraw in onSessionClosed sees a fresh time
                // and does not start another fetch straight away.
                lastFetchTime = System.currentTimeMillis();
                result = new StoreApi(this, null).fetchHotWords(getStoreType());
            }

            @Override
            protected void onSessionSucceeded() {
                // A non-zero status keeps the previous list, which may still be null and so fall
                // back to the defaults.
                if (result.statusCode == 0) {
                    ToolService.this.hotWords = result.value;
                }
            }

            @Override
            protected void onSessionClosed() {
                super.onSessionClosed();
                // Cleared before the redraw so that later refresh() calls may show the
                // notification.
                fetching = false;
                refreshNotification();
            }

            @Override
            protected void onSessionFailed() {}
        }.open();
    }

    private void showHotWordView(List<HotWord> hotWords) {
        if (notificationViews == null) {
            notificationViews = new RemoteViews(getPackageName(), R.layout.general__notification_toolbar);
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(100000, createNotification(this,
                    "evlerio-reader://search?notification=text", hotWords, notificationViews));
        }
    }

    private Notification createNotification(Context context, String mainClickUri,
                                            List<HotWord> hotWords, RemoteViews customView) {
        // The notification body opens the main activity with the given search URI.
        Intent intent = new Intent(context, DkApp.get().getMainActivityClass());
        intent.setData(Uri.parse(mainClickUri));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        initNotificationView(context, customView, hotWords, pendingIntent);
        // Marked ongoing, so the user cannot swipe the notification away.
        return NotificationBuilders.create(context)
                .setSmallIcon(R.drawable.bookshelf__bookshelf_tab_view__search_icon)
                .setCustomContentView(customView)
                .setOngoing(true)
                .build();
    }

    private void initNotificationView(Context context, RemoteViews customView,
                                      List<HotWord> hotWords, PendingIntent pendingIntent) {
        // Missing entries fall back to the built-in defaults
        HotWord hotWord0 = hotWords.size() > 0 ? hotWords.get(0) : null;
        HotWord hotWord1 = hotWords.size() > 1 ? hotWords.get(1) : null;
        // Example: a one-item list shows that item in the first slot and the second default in the
        // second slot.
        if (hotWord0 == null) {
            hotWord0 = getDefaultData().get(0);
        }
        if (hotWord1 == null) {
            hotWord1 = getDefaultData().get(1);
        }

        customView.setTextViewText(R.id.general__notification_toolbar__first_hotword, hotWord0.getWord());
        customView.setTextViewText(R.id.general__notification_toolbar__second_hotword, hotWord1.getWord());

        // The more button reuses the search intent built in createNotification.
        customView.setOnClickPendingIntent(R.id.general__notification_toolbar__more, pendingIntent);
        customView.setOnClickPendingIntent(R.id.general__notification_toolbar_hot_word_layout1,
                createSearchPendingIntent(context, hotWord0.getBookId(), "first_hotword"));
        customView.setOnClickPendingIntent(R.id.general__notification_toolbar_hot_word_layout2,
                createSearchPendingIntent(context, hotWord1.getBookId(), "second_hotword"));

        // The close button opens personal settings rather than dismissing the notification.
        Intent intent = new Intent(this, DkApp.get().getMainActivityClass());
        intent.setData(Uri.parse("evlerio-reader://personal/settings"));
        PendingIntent closePendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        customView.setOnClickPendingIntent(R.id.general__notification_toolbar__close, closePendingIntent);
    }

    private PendingIntent createSearchPendingIntent(Context context, String bookId,
                                                    String notificationSource) {
        final Intent intent = new Intent(context, DkApp.get().getMainActivityClass());
        // Each hot word opens its book page, with a query tag naming which slot was tapped.
        intent.setData(Uri.parse("evlerio-reader://store/fiction/" + bookId + "?notification="
                + notificationSource));
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    protected int getStoreType() {
        // Maps the stored gender to a store type: 3 for male, 4 for female, and 2 for any other
        // value.
        if (PersonalPrefsProvider.get().getUserGender() == PersonalPrefsInterface.UserGender.MALE.ordinal()) {
            return 3;
        } else {
            if (PersonalPrefsProvider.get().getUserGender() == PersonalPrefsInterface.UserGender.FEMALE.ordinal()) {
                return 4;
            } else {
                return 2;
            }
        }
    }

    /**
     * Synchronized because refresh() may call it on a background thread while a closing fetch
     * calls it on the main thread; both use the shared view object.
     */
    private synchronized void refreshNotification() {
        if (hotWords != null) {
            showHotWordView(hotWords);
        } else {
            showHotWordView(getDefaultData());
        }

        // A fetch that has just closed set lastFetchTime inside the window, so this redraw does
        // not start it again. After ten minutes, a redraw on a connected network starts a new
        // fetch.
        if (fitTimeInterval()) {
            if (NetworkMonitor.get().isConnected()) {
                fetchContentFromServer();
            }
        }
    }

    private boolean fitTimeInterval() {
        // 600000 ms is ten minutes. With lastFetchTime still at -1, the difference is the whole
        // current time, which passes the check.
        return System.currentTimeMillis() - lastFetchTime >= 600000;
    }

    /**
     * Builds a new two-item list on each call. initNotificationView relies on it having at least
     * two entries.
     */
    private List<HotWord> getDefaultData() {
        List<HotWord> defaultHotWord = new ArrayList<>();
        defaultHotWord.add(new HotWord(
                getString(R.string.general__notification_toolbar__first_hotword),
                "42078", 2));
        defaultHotWord.add(new HotWord(
                getString(R.string.general__notification_toolbar__second_hotword),
                "316059", 2));
        return defaultHotWord;
    }
}
