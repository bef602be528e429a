/*
 * Keeps a queue of fetched ads for each tag id, hands them to callers that need an ad fitting a
 * given pixel width, and reports ad events. pollAd takes the first queued ad that fits and passes
 * its filters, and starts fetchAds when the queue is empty or missing. fetchAds runs a web session
 * that parses the reply, gives each ad a required width from its template and adds the kept ads to
 * the queue on the main thread. Tag ids with four dot-separated parts go to the v3 post endpoint;
 * other tags go to the v2 endpoint, with the tag parsed as the ad count. Tracking uses the
 * analytics tracker for four-part tags and plain GET monitor URLs otherwise, and the take*Count
 * methods read counters and reset them to zero.
 */
package com.evlerio.reader.domain.ad;

import android.content.Context;
import android.text.TextUtils;

import com.evlerio.core.app.AppFeature;
import com.evlerio.core.app.FeatureHolder;
import com.evlerio.core.diagnostic.Diagnostics;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.io.FileUtils;
import com.evlerio.core.net.download.DownloadOptions;
import com.evlerio.core.net.download.Downloader;
import com.evlerio.core.sys.HashUtils;
import com.evlerio.core.sys.MainThread;
import com.evlerio.core.sys.TaskRunner;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.common.webservices.JsonResponseParser;
import com.evlerio.reader.common.webservices.WebRequest;
import com.evlerio.reader.common.webservices.WebResponse;
import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.ad.request.PostAdRequestBuilder;
import com.evlerio.reader.domain.store.StoreServerConfig;
import com.evlerio.reader.domain.toggle.FeatureToggleManager;
import com.evlerio.reader.settings.ReaderSettings;
import com.evlerio.reader.stats.AdStatsTracker;
import com.evlerio.reader.ui.bookshelf.ad.BookshelfAdHelper;
import com.xiaomi.ad.feedback.DislikeManagerV2;
import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is stored by initialize and read back by getInstance. Analytics setup waits for
 * privacy agreement through the PrivacyAgreedListener callback.
 */
public class AdManager implements AppFeature, PrivacyManager.PrivacyAgreedListener {
    private final static FeatureHolder<AdManager> instanceHolder = new FeatureHolder<>();

    private final Context context;
    /**
     * Endpoint for version 2.0 requests, used when a tag id does not split into four dot-separated
     * parts.
     */
    private final String apiUrl = "https://api.ad.xiaomi.com/u/api";
    private final String postUrl = "https://api.ad.xiaomi.com/post/v3";
    /**
     * Request, empty-reply and error counters; each take*Count call returns one of them and resets
     * it to zero under the instance lock.
     */
    private int requestCount = 0;
    private int emptyAdCount = 0;
    private int errorCount = 0;
    private final AdUriResolver uriResolver;

    /**
     * Pixel widths converted once from fixed dp values, so they compare directly with the pixel
     * widths callers pass to pollAd; fetchAds assigns them to ads as requiredWidth according to
     * template.
     */
    private final int appBannerWidth;
    private final int smallBannerWidth;
    private final int minWidth;
    private final int largeWidth;
    private final int mediumWidth;
    private final int smallWidth;
    private final int tinyWidth;

    private final FiAdSource fiSource;
    private final PfAdSource pfSource;
    private final AdStatsTracker tracker;

    /**
     * Tag id to queue. Entries are created lazily by pollAd and addAdListener and removed by
     * showDislike, which makes the next poll start a fresh queue.
     */
    private Map<String, AdQueue> adQueues = new HashMap<>();
    /**
     * Sent with fetch requests only when non-empty; the setter and the clearer both run the
     * Diagnostics thread check.
     */
    private String fictionId;

    public static void initialize(Context context) {
        instanceHolder.set(new AdManager(context));
    }

    public static AdManager getInstance() {
        return instanceHolder.get();
    }

    private AdManager(Context context) {
        this.context = context;
        this.uriResolver = new AdUriResolver(context);

        // Each width is given in dp and converted for this display's density, so the same layout
        // rules hold on screens of any density.
        appBannerWidth = DisplayUtils.dipToPx(context, 275);
        smallBannerWidth = DisplayUtils.dipToPx(context, 185);
        minWidth = DisplayUtils.dipToPx(context, 120);
        largeWidth = DisplayUtils.dipToPx(context, 285);
        mediumWidth = DisplayUtils.dipToPx(context, 205);
        smallWidth = DisplayUtils.dipToPx(context, 155);
        tinyWidth = DisplayUtils.dipToPx(context, 115);

        fiSource = new FiAdSource();
        pfSource = new PfAdSource();
        tracker = new AdStatsTracker(ReaderSettings.get());

        // Analytics is started once the UI is ready, and only if privacy is already agreed;
        // otherwise this instance registers as a listener, and onPrivacyAgreed starts analytics
        // later.
        DkApp.get().runWhenUiReady(new Runnable() {
            @Override
            public void run() {
                if (PrivacyManager.get().isPrivacyAgreed()) {
                    Analytics.getInstance(context);
                } else {
                    PrivacyManager.get().addOnPrivacyAgreedListener(AdManager.this);
                }
            }
        });
    }

    public void setFictionId(String fictionId) {
        Diagnostics.get().checkThread();
        this.fictionId = fictionId;
    }

    public void clearFictionId() {
        Diagnostics.get().checkThread();
        this.fictionId = null;
    }

    /**
     * Walks the queue in order and takes the first ad whose requiredWidth is strictly below
     * requestWidth, is ready when onlyReady is set, is not in ignoreAds, and is not installed when
     * checkInstalled is set. That ad is removed and returned. Example: with requestWidth 300 px
     * and queued ads needing 310 and 250 px, the first is skipped and the second is returned. Null
     * means nothing matched.
     */
    public AdInfo pollAd(String id, int requestWidth, boolean onlyReady, boolean checkInstalled, List<AdInfo> ignoreAds) {
        Diagnostics.get().checkThread();

        // Requests narrower than minWidth return at once, without creating a queue or starting a
        // fetch.
        if (requestWidth < minWidth) {
            return null;
        }

        AdQueue queue = adQueues.get(id);
        if (queue != null && queue.size() > 0) {
            for (AdInfo ad : queue.getAds()) {
                if (ad.requiredWidth < requestWidth
                        && (!onlyReady || ad.isReady())
                        && (ignoreAds == null || ignoreAds.size() == 0 || !ignoreAds.contains(ad))
                        && (!checkInstalled || !ad.installed)) {
                    // The loop returns right after this removal, so iteration never goes on over
                    // the changed queue.
                    queue.remove(ad);
                    // Taking the last ad starts a refill, so a later poll can find ads without
                    // waiting for a miss.
                    if (queue.size() <= 0) {
                        fetchAds(queue);
                    }
                    return ad;
                }
            }
        }

        // When ads are queued but none matched, no fetch starts; only a missing or empty queue
        // triggers one.
        if (queue == null || queue.size() == 0) {
            if (queue == null) {
                queue = new AdQueue();
                queue.tagId = id;
                adQueues.put(id, queue);
            }

            fetchAds(queue);
        }

        return null;
    }

    public boolean hasPfAd() {
        return pfSource.isEnabled();
    }

    /**
     * Does nothing without privacy agreement, on an HD build, or while this queue already has a
     * session open. After repeated empty results it also backs off.
     */
    private void fetchAds(final AdQueue queue) {
        if (!PrivacyManager.get().isPrivacyAgreed()) {
            return;
        }

        if (ReaderEnv.get().forHd()) {
            return;
        }

        if (queue.loading) {
            return;
        }

        if (queue == null) {
            return;
        }

        // failCount grows by one each time a session closes with the queue empty. From 3 on,
        // fetches are skipped until whole elapsed minutes reach 5. Example: 299,999 ms since the
        // last request gives 299999 / 60000 = 4, so the fetch is skipped; at 300,000 ms it
        // proceeds and failCount returns to 0.
        if (queue.failCount >= 3) {
            if ((System.currentTimeMillis() - queue.lastRequestTime) / 60000 < 5) {
                return;
            }

            queue.failCount = 0;
        }

        // Stamped before the session opens, so the five-minute backoff counts from the start of
        // the attempt.
        queue.lastRequestTime = System.currentTimeMillis();

        new WebSession() {
            private WebResult<LinkedList<AdInfo>> result = new WebResult<>();

            @Override
            protected void onSessionOpen() {
                // loading blocks overlapping sessions for the same queue until onSessionClosed
                // clears it.
                ++requestCount;
                queue.loading = true;
            }

            @Override
            protected void onSessionTry() throws Exception {
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(fictionId)) {
                    params.put("fictionId", fictionId);
                }

                WebRequest request;
                // Four-part tags send a v3 post request with one placement id and one style.
                if (hasFourSegments(queue.tagId)) {
                    String[] placementIds = new String[]{queue.tagId};

                    String adStyle;
                    // One exact tag gets style "1", bookshelf tags get "4", and all other
                    // four-part tags get "5".
                    if (TextUtils.equals(queue.tagId, "1.45.c.2")) {
                        adStyle = "1";
                    } else if (BookshelfAdHelper.isBookshelfAd(queue.tagId)) {
                        adStyle = "4";
                    } else {
                        adStyle = "5";
                    }
                    String[] adStyles = new String[]{adStyle};

                    request = new PostAdRequestBuilder()
                            .setUrl(postUrl)
                            .setPlacementIds(placementIds)
                            .setVersion("3.0")
                            .setStyles(adStyles)
                            .setFictionId(fictionId)
                            .build();
                } else {

                    // The tag itself is parsed as the decimal ad count and also sent as the
                    // placement id. A non-numeric tag makes parseInt throw inside onSessionTry,
                    // and the session handles the exception through onSessionException.
                    int count = Integer.parseInt(queue.tagId, 10);
                    request = new AdRequestBuilder()
                            .setUrl(apiUrl)
                            .setPlacementId(queue.tagId)
                            .setVersion("2.0")
                            .setCount(count)
                            .setParams(params)
                            .build();
                }

                WebResponse response = execute(request);
                JsonResponseParser parser = new JsonResponseParser(this);
                JSONObject rootObj = parser.parse(response);

                // Only code 0 is parsed into ads. Any other code is logged and leaves result.data
                // null, so nothing is added.
                result.code = rootObj.getInt("code");
                if (result.code == 0) {
                    JSONArray jsonArrayAdInfos;
                    jsonArrayAdInfos = rootObj.getJSONArray("adInfos");
                    LinkedList<AdInfo> ads = new LinkedList<>();
                    for (int j = 0; j < jsonArrayAdInfos.length(); ++j) {
                        AdInfo ad = AdInfo.fromJson(jsonArrayAdInfos.optJSONObject(j));
                        if (ad == null) {
                            continue;
                        }

                        // The template and target type set requiredWidth. Template 20 keeps
                        // whatever requiredWidth AdInfo.fromJson left.
                        switch (ad.template) {
                            case 7:
                                ad.requiredWidth = ad.targetType == AdInfo.TARGET_TYPE_APP ? mediumWidth : smallBannerWidth;
                                break;

                            case 6:
                                if (ad.imageUrls == null || ad.imageUrls.isEmpty()) {
                                    ad.requiredWidth = tinyWidth;
                                } else {
                                    ad.requiredWidth = ad.targetType == AdInfo.TARGET_TYPE_APP ? smallWidth : minWidth;
                                }
                                break;

                            case 60:
                                ad.requiredWidth = largeWidth;
                                break;

                            case 4:
                                ad.requiredWidth = ad.targetType == AdInfo.TARGET_TYPE_APP ? largeWidth : appBannerWidth;
                                break;

                            case 20:
                                break;

                            // A continue inside a switch applies to the enclosing for loop, so ads
                            // with any other template are dropped.
                            default:
                                continue;
                        }

                        // App ads with no package name are dropped. When the resolver is enabled
                        // and an action URL exists, the action URL is rebuilt from the package
                        // name. installed feeds the checkInstalled filter in pollAd.
                        if (ad.targetType == AdInfo.TARGET_TYPE_APP) {
                            if (TextUtils.isEmpty(ad.packageName)) {
                                continue;
                            }

                            if (!TextUtils.isEmpty(ad.actionUrl) && uriResolver.isEnabled()) {
                                ad.actionUrl = uriResolver.resolve(ad.packageName);
                            }

                            if (PackageUtils.isAppInstalled(context, ad.packageName)) {
                                ad.installed = true;
                            }
                        }

                        // Video ads are downloaded to a temp file named after the MD5 of the URL,
                        // and any old file there is deleted first. The download cancels when Wi-Fi
                        // drops. A result of 0 or less drops the ad. On success videoUrl is
                        // replaced by the local path.
                        if (ad.template == 60 && !TextUtils.isEmpty(ad.videoUrl)) {
                            String fileName = ReaderEnv.get().getTempDirectory().getPath() + "/" + HashUtils.hash(ad.videoUrl, "md5") + ".mp4";
                            FileUtils.deleteFile(new File(fileName));

                            DownloadOptions options = new DownloadOptions();
                            options.setCancelChecker(new Downloader.CancelChecker() {
                                @Override
                                public boolean isCancelled() {
                                    return !NetworkMonitor.get().isWifiConnected();
                                }
                            });
                            long res = Downloader.download(ad.videoUrl, new File(fileName), options);
                            if (res <= 0) {
                                continue;
                            }
                            ad.videoUrl = fileName;
                        }

                        ads.add(ad);
                    }
                    // An empty list is possible here; onSessionSucceeded counts it as an empty
                    // reply.
                    result.data = ads;
                } else {
                    Diagnostics.get().log(LogLevel.ERROR, "ads", String.format("fetching ads errorCode %d", result.code));
                }
            }

            @Override
            protected boolean onSessionException(Exception e, int attempts) {
                Diagnostics.get().log(LogLevel.ERROR, "ads", "fetching ads exception");
                return super.onSessionException(e, attempts);
            }

            @Override
            protected void onSessionSucceeded() {
                // Results are added to the queue in a task posted to the main thread, not on the
                // session's own thread.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            return;
                        }
                        if (result.code == 0) {
                            // Only a code-0 reply with no ads raises emptyAdCount; replies with
                            // other codes neither add ads nor count as empty.
                            if (result.data == null || result.data.size() == 0) {
                                ++emptyAdCount;

                                Diagnostics.get().log(LogLevel.WARNING, "ads", "Empty ads list");
                            } else {
                                queue.addAds(result.data);
                            }
                        }
                    }
                });
            }

            @Override
            protected void onSessionFailed() {
            }

            @Override
            protected void onSessionClosed() {
                // A session that leaves ads in the queue clears the backoff. An empty queue moves
                // it one step toward the threshold of 3 checked in fetchAds.
                if (queue.size() > 0) {
                    queue.failCount = 0;
                } else {
                    queue.failCount++;
                }
                queue.loading = false;
            }
        }.open();
    }

    /**
     * Creates the queue when it is missing, so a listener can be registered before the first poll
     * for that tag.
     */
    public void addAdListener(String id, AdListener listener) {
        AdQueue queue = adQueues.get(id);
        if (queue != null) {
            queue.addListener(listener);
        } else {
            queue = new AdQueue();
            queue.addListener(listener);
            queue.tagId = id;
            adQueues.put(id, queue);
        }
    }

    public void removeAdListener(String id, AdListener listener) {
        AdQueue queue = adQueues.get(id);
        if (queue != null) {
            queue.removeListener(listener);
        }
    }

    /**
     * Fetches ads outside the queues and returns them to the callback through AdRequestTask.
     * onFailed is called at once when privacy is not agreed, on HD builds, when ads are
     * unsupported, or when placementId is empty.
     */
    public void requestAds(String[] placementId, String[] params, AdsCallback callback) {
        if (!PrivacyManager.get().isPrivacyAgreed()) {
            callback.onFailed();
            return;
        }

        if (ReaderEnv.get().forHd()) {
            callback.onFailed();
            return;
        }

        if (!AdSupport.isSupported(context)) {
            callback.onFailed();
            return;
        }

        if (placementId.length <= 0) {
            callback.onFailed();
            return;
        }

        // Incremented under the same lock that takeRequestCount reads and resets with.
        synchronized (this) {
            ++requestCount;
        }

        WebRequest req = null;
        // A four-part first id sends every id, with params as styles. Otherwise params[0] is the
        // count, raised to at least 1: "0" and "-3" both become 1.
        if (hasFourSegments(placementId[0])) {
            req = new PostAdRequestBuilder()
                    .setUrl(postUrl)
                    .setPlacementIds(placementId)
                    .setVersion("3.0")
                    .setStyles(params)
                    .build();
        } else {
            int count = Integer.parseInt(params[0]);
            if (count <= 0) {
                count = 1;
            }

            req = new AdRequestBuilder()
                    .setUrl(apiUrl)
                    .setPlacementId(placementId[0])
                    .setVersion("2.0")
                    .setCount(count)
                    .build();
        }

        new AdRequestTask(req, callback).start();
    }

    // Tag ids with four dot-separated parts are served by the v3 post API
    private boolean hasFourSegments(String placementId) {
        // split takes a regular expression, so the dot is escaped. Example: "1.45.c.2" gives four
        // parts and returns true, while "12" gives one part.
        String[] items = placementId.split("\\.");
        return items.length == 4;
    }

    /**
     * The stats tracker is given the event before the null check on ad; a null ad is skipped.
     */
    public void trackView(AdInfo ad) {
        if (ad != null && !TextUtils.isEmpty(ad.tagId)) {
            tracker.onAdView(ad.tagId);
        }

        if (ad == null) {
            return;
        }

        // Four-part tags report through analytics with the view monitor URLs attached; other tags
        // send a GET to each URL.
        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("VIEW", ad.viewMonitorUrls, ad.ex, ad);
        } else {
            sendMonitorUrls("VIEW", ad.viewMonitorUrls, ad.ex, ad);
        }
    }


    /**
     * Server type 3 selects the staging event name. The callback runs on the main thread, and any
     * result other than -1 removes that tag's whole queue, so the next poll refetches.
     */
    public void showDislike(AdInfo ad, DislikeCallback callback) {
        if (ad == null) {
            return;
        }
        try {
            String eventName = StoreServerConfig.get().getServerType() == 3 ? "systemadsolution_commonadeventsstaging" : "systemadsolution_commonadevents";
            DislikeManagerV2.getInstance(DkApp.get()).showDislikeWindow(new IAdFeedbackListener.Stub() {
                @Override
                public void onFinished(int result) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            if (result != -1) {
                                adQueues.remove(ad.tagId);
                            }
                        }
                    });
                }
            }, "com.miui.systemAdSolution", eventName, ad.ex);
        } catch (Exception e) {
            // If opening the window throws, the error is only logged and the callback is never
            // called.
            Diagnostics.get().log(LogLevel.ERROR, "adTrack", "action = closed adId = " + ad.id + "track error");
        }
    }

    public void trackClick(AdInfo ad) {
        if (ad != null && !TextUtils.isEmpty(ad.tagId)) {
            tracker.onAdClick(ad.tagId);
        }

        if (ad == null) {
            return;
        }

        // Same routing as trackView, using the click monitor URLs.
        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("CLICK", ad.clickMonitorUrls, ad.ex, ad);
        } else {
            sendMonitorUrls("CLICK", ad.clickMonitorUrls, ad.ex, ad);
        }
    }

    public void trackAppLaunchStart(AdInfo ad) {
        if (ad == null) {
            return;
        }

        // Launch events are reported only for four-part tags; other tags produce no report.
        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_LAUNCH_START", null, ad.ex, ad);
        }
    }

    public void trackAppLaunchFail(AdInfo ad) {
        if (ad == null) {
            return;
        }

        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_LAUNCH_FAIL", null, ad.ex, ad);
        }
    }

    public void trackAppLaunchSuccess(AdInfo ad) {
        if (ad == null) {
            return;
        }

        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_LAUNCH_SUCCESS", null, ad.ex, ad);
        }
    }


    public void trackDownloadStart(AdInfo ad) {
        if (ad == null) {
            return;
        }

        // Download and install events follow the same split as views and clicks, each with its own
        // monitor URL list.
        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_START_DOWNLOAD", ad.startDownloadMonitorUrls, ad.ex, ad);
        } else {
            sendMonitorUrls("APP_START_DOWNLOAD", ad.startDownloadMonitorUrls, ad.ex, ad);
        }
    }

    public void trackDownloadSuccess(AdInfo ad) {
        if (ad == null) {
            return;
        }

        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_DOWNLOAD_SUCCESS", ad.downloadSuccessMonitorUrls, ad.ex, ad);
        } else {
            sendMonitorUrls("APP_DOWNLOAD_SUCCESS", ad.downloadSuccessMonitorUrls, ad.ex, ad);
        }
    }

    public void trackInstallStart(AdInfo ad) {
        if (ad == null) {
            return;
        }

        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_INSTALL_START", ad.installStartMonitorUrls, ad.ex, ad);
        } else {
            sendMonitorUrls("APP_INSTALL_START", ad.installStartMonitorUrls, ad.ex, ad);
        }
    }

    public void trackInstallSuccess(AdInfo ad) {
        if (ad == null) {
            return;
        }

        if (ad.tagId != null && hasFourSegments(ad.tagId)) {
            reportAnalytics("APP_INSTALL_SUCCESS", ad.installSuccessMonitorUrls, ad.ex, ad);
        } else {
            sendMonitorUrls("APP_INSTALL_SUCCESS", ad.installSuccessMonitorUrls, ad.ex, ad);
        }
    }

    /**
     * Builds an ad action carrying ex and any monitor URLs, logs it, and sends it through the
     * common-events tracker. Any exception is logged and not rethrown.
     */
    private void reportAnalytics(String action, List<String> urls, String ex, AdInfo ad) {
        try {
            Analytics analytics = Analytics.getInstance(context);
            analytics.setDebugOn(false);
            AdAction adAction = Actions.newAdAction(action);
            adAction.addParam("ex", ex);
            if (urls != null && urls.size() != 0) {
                adAction.addAdMonitor(urls);
            }

            Diagnostics.get().log(LogLevel.INFO, "adTrack", "action = " + action + " adId = " + ad.id);

            Tracker tracker = analytics.getTracker("systemadsolution_commonadevents");
            tracker.track("com.miui.systemAdSolution", adAction);
        } catch (Exception e) {
            Diagnostics.get().log(LogLevel.ERROR, "adTrack", "action = " + action + " adId = " + ad.id + "track error");
        }
    }

    /**
     * Sends a GET to each URL inside one session. Failures are caught per URL, so the remaining
     * URLs are still requested.
     */
    private void sendMonitorUrls(String action, final List<String> urls, String ex, AdInfo ad) {
        if (urls == null || urls.isEmpty()) {
            return;
        }

        new WebSession() {
            @Override
            protected void onSessionTry() throws Exception {
                for (String url : urls) {
                    try {
                        Diagnostics.get().log(LogLevel.INFO, "adTrack", "action = " + action + " adId = " + ad.id);
                        execute(new WebRequest.Builder()
                                .setUrl(url)
                                .setMethod("GET")
                                .build());
                    } catch (Throwable t) {
                        Diagnostics.get().log(LogLevel.ERROR, "adTrack", "action = " + action + " adId = " + ad.id + "track error");
                    }
                }
            }

            @Override
            protected void onSessionFailed() {
                Diagnostics.get().log(LogLevel.INFO, "adTrack", "action = " + action + " adId = " + ad.id + "track failed");
            }

            @Override
            protected void onSessionSucceeded() {
                Diagnostics.get().log(LogLevel.INFO, "adTrack", "action = " + action + " adId = " + ad.id + "track success");
            }
        }.open();
    }

    /**
     * Reading and zeroing under one lock means each counted event is returned by exactly one take
     * call. Example: after three requests, takeRequestCount returns 3, and the next call returns 0
     * unless more requests happen.
     */
    public int takeEmptyAdCount() {
        synchronized (this) {
            int result = emptyAdCount;
            emptyAdCount = 0;
            return result;
        }
    }

    public int takeRequestCount() {
        synchronized (this) {
            int result = requestCount;
            requestCount = 0;
            return result;
        }
    }

    public int takeErrorCount() {
        synchronized (this) {
            int result = errorCount;
            errorCount = 0;
            return result;
        }
    }

    @Override
    public void onPrivacyAgreed() {
        // Analytics is started on a background task named "privacy" once the user agrees.
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance(context);
            }
        }, "privacy");
    }

    /**
     * A feature toggle with key "ad_fi" and default 0; isEnabled asks FeatureToggleManager for its
     * current state.
     */
    private static class FiAdSource implements FeatureToggleManager.Toggle {
        @Override
        public boolean isEnabled() {
            return FeatureToggleManager.get().isToggleOn(this);
        }

        @Override
        public String getKey() {
            return "ad_fi";
        }

        @Override
        public int getDefaultValue() {
            return 0;
        }
    }

    /**
     * Toggle behind hasPfAd, with key "pf_ad" and default 0.
     */
    private static class PfAdSource implements FeatureToggleManager.Toggle {
        @Override
        public boolean isEnabled() {
            return FeatureToggleManager.get().isToggleOn(this);
        }

        @Override
        public String getKey() {
            return "pf_ad";
        }

        @Override
        public int getDefaultValue() {
            return 0;
        }
    }
}
