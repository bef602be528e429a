/*
 * Runs the reader app's startup in stages. onAppCreate sets up the HTTP cache, logging,
 * environment, analytics, account, preferences and push, and does this at most once while
 * appInited stays true. onActivityCreate needs an activity on top and an app that is not yet
 * ready; it then starts payment, creates and stores an InitTask, runs onForegroundInit and
 * executes the task. onBackgroundInit, which this class never calls, wires the domain services
 * together in the order their dependencies need, seeds the bookshelf with bundled books on a fresh
 * install, and finishes with a pre-ready callback. Flags kept on DkApp (appInited,
 * activityCreated, isReady) are the shared state that keeps the first two stages from running
 * twice.
 */
package com.evlerio.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.util.DisplayMetrics;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.diagnostic.a;
import com.evlerio.core.diagnostic.e;
import com.evlerio.core.ui.dt;
import com.evlerio.d.i;
import com.evlerio.reader.common.async.work.g;
import com.evlerio.reader.common.c.f;
import com.evlerio.reader.common.d_2;
import com.evlerio.reader.common.l;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkStoreAbsBookInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreFictionChapterInfo;
import com.evlerio.reader.common.webservices.evlerio.DkStoreFictionDetailInfo;
import com.evlerio.reader.common.webservices.evlerio.o;
import com.evlerio.reader.common.webservices.evlerio.t;
import com.evlerio.reader.domain.account.bk;
import com.evlerio.reader.domain.account.q;
import com.evlerio.reader.domain.audio.AudioPlayer;
import com.evlerio.reader.domain.bookshelf.aq;
import com.evlerio.reader.domain.bookshelf.c;
import com.evlerio.reader.domain.bookshelf.ce;
import com.evlerio.reader.domain.bookshelf.dq;
import com.evlerio.reader.domain.bookshelf.fy;
import com.evlerio.reader.domain.bookshelf.jm;
import com.evlerio.reader.domain.bookshelf.lf;
import com.evlerio.reader.domain.cloud.DkCloudStorage;
import com.evlerio.reader.domain.cloud.DkSharedStorageManager;
import com.evlerio.reader.domain.cloud.PersonalPrefs;
import com.evlerio.reader.domain.cloud.bi;
import com.evlerio.reader.domain.cloud.gr;
import com.evlerio.reader.domain.cloud.h;
import com.evlerio.reader.domain.cloud.push.ab;
import com.evlerio.reader.domain.cloud.push.r;
import com.evlerio.reader.domain.obletec.CmBookManager;
import com.evlerio.reader.domain.comment.DkComment;
import com.evlerio.reader.domain.document.epub.ah;
import com.evlerio.reader.domain.document.txt.aa;
import com.evlerio.reader.domain.job.b;
import com.evlerio.reader.domain.micloud.MiCloudCreateFileTaskCacheFactory;
import com.evlerio.reader.domain.micloud.MiCloudDownloadFileTaskCacheFactory;
import com.evlerio.reader.domain.micloud.ao;
import com.evlerio.reader.domain.micloud.ba;
import com.evlerio.reader.domain.payment.PaymentManager;
import com.evlerio.reader.domain.plugins.dict.j;
import com.evlerio.reader.domain.social.message.ax;
import com.evlerio.reader.domain.social.message.k;
import com.evlerio.reader.domain.store.DkStoreBookDetail;
import com.evlerio.reader.domain.store.DkStoreFictionDetail;
import com.evlerio.reader.domain.store.DkStoreItem;
import com.evlerio.reader.ui.account.MiAccountAssist;
import com.evlerio.reader.ui.b.d;
import com.evlerio.reader.ui.store.n;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.micloudsdk.request.Request;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.payment.PaymentApp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members; the two synchronized methods lock on the class, so onAppCreate and
 * onActivityCreate never run at the same time.
 */
public class DkInitiator {

    /**
     * appInited is set only at the very end, so an unchecked exception midway leaves it false and
     * a later call repeats the whole setup.
     */
    private static synchronized void onAppCreate(DkApp app) {
        if (app.appInited()) {
            return;
        }

        try {
            // Caches HTTP responses in cacheDir/http with a cap of 10 * 1024 * 1024 = 10,485,760
            // bytes; an IOException is swallowed and startup carries on without the cache.
            HttpResponseCache.install(new File(app.getCacheDir(), "http"), 10 * 1024 * 1024);
        } catch (IOException e) {
            // Ignore
        }

        a.a().a(app.getLogFile("debug"));
        a.a().c(true);
        a.a().d(true);

        // Every ReaderEnv.get() call below comes after this startup call.
        ReaderEnv.startup(app);
        a.a().c(LogLevel.INFO, "app", "version code: " + ReaderEnv.get().getVersionCode());
        com.evlerio.reader.common.c.f.a(app);
        com.evlerio.reader.common.c.a.a(app);
        com.evlerio.reader.common.c.a.b().a(app.isWebAccessEnabled());
        UmengManager.startup(app, app.isWebAccessEnabled(), app.isDebuggable());

        o.a(app, ReaderEnv.get());

        // HTTP logging to the "http" log file is on for debuggable builds, or for community builds
        // when o.d().f() is true; this check sits after o.a(app, ...) on the line above.
        if (app.isDebuggable() || (app.forCommunity() && o.d().f())) {
            e logger = new e();
            logger.a(app.getLogFile("http"));
            WebSession.setLogger(logger);
        }

        q.a(app);

        // q.c() is read here only after q.a(app) has run on the line above.
        PersonalPrefs.a(app, q.c(), f.b(), ReaderEnv.get());

        String pushKey = app.getPushKey();
        String pushToken = app.getPushToken();
        ab.a(app, app.isWebAccessEnabled(), pushKey, pushToken);
        r.a();

        b.a(ReaderEnv.get());

        app.registerFirstActive();

        if (app.isWebAccessEnabled()) {
            UmengManager.get().onEvent("MIPUSH_V1", "register");
        }

        // Reached only when every step above has returned normally.
        app.setAppInited(true);
    }

    /**
     * Three early returns cover these cases: the app is already ready, no activity is on top, or
     * this stage has already started. activityCreated is set before any work, so a second call
     * returns even while the InitTask is still running.
     */
    private static synchronized void onActivityCreate(Activity topActivity) {
        if (DkApp.get().isReady()) {
            return;
        }
        if (topActivity == null) {
            return;
        }
        if (DkApp.get().activityCreated()) {
            return;
        }

        DkApp.get().setActivityCreated(true);

        PaymentApp.init(DkApp.get());

        // The task is stored on the app before onForegroundInit runs and before execute() is
        // called.
        InitTask initTask = new InitTask(DkApp.get());
        DkApp.get().setInitTask(initTask);
        onForegroundInit(DkApp.get());
        initTask.execute();
    }

    public static void init(DkApp app) {
        onAppCreate(app);
        onActivityCreate(app.getTopActivity());
    }

    /**
     * Gives Request an environment object built from the app, then starts the daily and general
     * statistics with f.b().
     */
    private static void onForegroundInit(DkApp app) {
        Request.init(app);
        Request.setRequestEnv(new DkInitiator$1(app));

        com.evlerio.reader.domain.statistics.dailystats.a.a(ReaderEnv.get(), f.b());
        com.evlerio.reader.domain.statistics.a.a(f.b());
    }

    /**
     * Package-private and not called in this class. Many lines below take objects produced by
     * earlier lines (q.c(), aq.a(), push b.a(), the social message o.a() and h.a(), d_2.a()), so
     * each setup line comes after the lines whose results it uses.
     */
    static void onBackgroundInit(DkApp app) {
        ReaderEnv.get().getSystemFontFile();

        app.addOnRunningStateChangedListener(new DkInitiator$2());

        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The size passed is five times the value returned for one full-screen ARGB_8888 bitmap at
        // the display's pixel width and height, for example 1080 by 1920.
        dt.m.a(com.evlerio.reader.common.bitmap.a.a(
                dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888
        ) * 5);

        aa.a(app, ReaderEnv.get());
        ah.a(app, ReaderEnv.get());
        com.evlerio.reader.domain.document.a.o.a(app, ReaderEnv.get());

        l.a(app);
        DkNotificationManager.startup(app);

        com.evlerio.reader.common.download.e.a(app, app.getDiagnosticDirectory());
        com.evlerio.reader.common.async.work.f.a(new g(new File(app.getDiagnosticDirectory(), "async_work_trace_file.log")));

        PaymentManager.a(app, q.c());
        MiAccountAssist.a(app, q.c());

        DkSharedStorageManager.a(app, ReaderEnv.get());

        DkCloudStorage.a(app, q.c(), ReaderEnv.get());
        h.a(app, q.c());

        com.evlerio.reader.domain.store.a.a(app, q.c());

        DkComment.a(app, q.c());

        // The social message o is set up first; h and ax then receive its no-argument o.a(), and
        // push b below receives ax.a().
        com.evlerio.reader.domain.social.message.o.a(app, q.c(), k.a);
        com.evlerio.reader.domain.social.message.h.a(app, com.evlerio.reader.domain.social.message.o.a(), q.c());
        ax.a(app, com.evlerio.reader.domain.social.message.o.a(), q.c());

        com.evlerio.reader.domain.cloud.push.b.a(app, q.c(), ax.a(), ReaderEnv.get());

        bi.a(app, ReaderEnv.get(), q.c());

        gr.a(app, q.c());

        com.evlerio.reader.ui.b.a.a(app, com.evlerio.reader.domain.social.message.h.a());

        PassportExternal.initEnvironment(new bk());
        XMPassportSettings.setUserAgent("DUOKANREADER; Android/" + ReaderEnv.get().getVersionName());

        ba.a(MiCloudCreateFileTaskCacheFactory.a(), MiCloudDownloadFileTaskCacheFactory.a(), ao.a());

        jm.a(app, q.c());
        CmBookManager.startup(ReaderEnv.get(), q.c());

        // The download center r is set up with the single tag "evlerio" and then handed to
        // downloadcenter b, along with download e.b() and the notification manager started above.
        com.evlerio.reader.domain.downloadcenter.r.a(app, q.c(), new String[]{"evlerio"});
        com.evlerio.reader.domain.downloadcenter.b.a(app, com.evlerio.reader.domain.downloadcenter.r.a(),
                com.evlerio.reader.common.download.e.b(), DkNotificationManager.get());

        ce.a(app);
        dq.a(app);
        // aq, later used as the bookshelf, takes jm.a(), the store a.a(), DkCloudStorage.a() and
        // downloadcenter b.n(), all set up on earlier lines.
        aq.a(app, ReaderEnv.get(), f.b(), q.c(), jm.a(), com.evlerio.reader.domain.store.a.a(), DkCloudStorage.a(),
                com.evlerio.reader.domain.downloadcenter.b.n());

        com.evlerio.reader.domain.store.o.a(app, com.evlerio.reader.domain.cloud.push.b.a(), aq.a());

        n.a(app, com.evlerio.reader.domain.store.a.a(), DkCloudStorage.a(), f.b(),
                com.evlerio.reader.domain.downloadcenter.b.n(), aq.a());

        AudioPlayer.a(app);
        com.evlerio.reader.domain.b.b.a(app);

        j.a(app);
        d_2.a(app, app.isWebAccessEnabled(), ReaderEnv.get(), com.evlerio.reader.domain.cloud.push.b.a(), q.c());

        d.a(app, com.evlerio.reader.domain.cloud.push.b.a(), com.evlerio.reader.domain.social.message.h.a(), d_2.a());

        lf.a(app, q.c(), f.b(), PersonalPrefs.a());

        // On a fresh install, put the bundled newbie books onto the bookshelf
        if (ReaderEnv.get().isFreshInstall()) {
            // getBookListFromStorage fills these from the unzipped files, with one list for each
            // kind.
            List<DkStoreAbsBookInfo> bookList = new ArrayList<>();
            List<DkStoreAbsBookInfo> fictionList = new ArrayList<>();
            List<DkStoreAbsBookInfo> comicList = new ArrayList<>();
            ZipInputStream zis = null;
            InputStream is = null;
            try {
                is = app.getResources().openRawResource(i.newbie_books);
                zis = new ZipInputStream(is);
                // The bundled archive is unpacked into the private cache under newbie_books.
                File cacheDirectory = new File(ReaderEnv.get().getPrivateCacheDirectory(), "newbie_books");
                // If the cache directory cannot be created, the bundled books are skipped and
                // startup goes on with the daily stats, the a.b setup and the pre-ready callback.
                if (com.evlerio.core.io.a.d(cacheDirectory) && DkPublic.unzip(zis, cacheDirectory)) {
                    if (DkPublic.getBookListFromStorage(ReaderEnv.get(), cacheDirectory, bookList, fictionList, comicList)) {
                        aq bookshelf = aq.a();
                        // Each list is walked from its last entry to its first, and the kinds go
                        // in as books (0), then comics (2), then fictions (1). A false result from
                        // addRecommendBook is ignored and the loop moves on to the next entry.
                        for (int i = bookList.size() - 1; i >= 0; i--) {
                            addRecommendBook(cacheDirectory, bookshelf, bookList.get(i), 0);
                        }
                        for (int i = comicList.size() - 1; i >= 0; i--) {
                            addRecommendBook(cacheDirectory, bookshelf, comicList.get(i), 2);
                        }
                        for (int i = fictionList.size() - 1; i >= 0; i--) {
                            addRecommendBook(cacheDirectory, bookshelf, fictionList.get(i), 1);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure, including a bad archive, is only printed, and startup continues
                // below.
                e.printStackTrace();
            } finally {
                // Closing the ZipInputStream also closes the raw resource stream it wraps, so is
                // gets its own close only when zis was never built.
                if (null != zis) {
                    try {
                        zis.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (null != is) {
                    try {
                        is.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // These final steps run whether or not any bundled books were added.
        com.evlerio.reader.domain.statistics.dailystats.a.d().a(app.getCreatedTime());
        com.evlerio.reader.domain.a.b.a(app);
        app.runPreReady(new DkInitiator$3());
    }

    /**
     * Returns true only when every step for the kind finished without throwing; a null, missing or
     * non-directory zipCacheDir returns false with nothing done. Each book is read from
     * zipCacheDir/<mBookUuid>/detail.json.
     */
    private static boolean addRecommendBook(File zipCacheDir, aq bookshelf, DkStoreAbsBookInfo book, int kind) {
        File bookDir;
        boolean result = false;
        if (null != zipCacheDir && zipCacheDir.exists() && zipCacheDir.isDirectory()) {
            try {
                bookDir = new File(zipCacheDir, book.mBookUuid);
                JSONObject jsonObject = new JSONObject(DkPublic.readFile(new File(bookDir, "detail.json")));
                if (kind == 0) {
                    // epub book
                    JSONObject jsBook = jsonObject.getJSONObject("book");
                    // The book is added to the shelf before its file is copied, so the early
                    // return below or a failed copy leaves the shelf entry without its epub.
                    c bookItem = bookshelf.a(new DkStoreBookDetail(t.b(jsBook)));
                    File file = bookItem.d();
                    if (null != file.getParentFile()) {
                        file.getParentFile().mkdirs();
                    } else {
                        return false;
                    }
                    // The source file sits in the book's own folder and is named after
                    // bookItem.G() with .epub appended.
                    File epubFile = new File(bookDir, bookItem.G() + ".epub");
                    com.evlerio.core.io.a.a(epubFile, file);
                } else if (kind == 1) {
                    // story
                    JSONObject jsonBook = jsonObject.getJSONObject("item");
                    DkStoreFictionDetailInfo fictionInfo = t.a(jsonBook, false);
                    // optJSONArray gives null when "toc" is absent, so length() then throws and
                    // the catch below turns that into a false result.
                    JSONArray chapters = jsonBook.optJSONArray("toc");
                    fictionInfo.mChapterInfo = new DkStoreFictionChapterInfo[chapters.length()];
                    for (int i = 0; i < fictionInfo.mChapterInfo.length; ++i) {
                        JSONObject jsonChapter = chapters.getJSONObject(i);
                        DkStoreFictionChapterInfo dkStoreFictionChapterInfo = new DkStoreFictionChapterInfo();
                        // Missing keys fall back to the org.json defaults: price and word count 0,
                        // chapter id "0", title an empty string.
                        dkStoreFictionChapterInfo.mPrice = jsonChapter.optInt("price");
                        dkStoreFictionChapterInfo.mChapterId = String.valueOf(jsonChapter.optInt("chapter_id"));
                        dkStoreFictionChapterInfo.mTitle = jsonChapter.optString("title");
                        dkStoreFictionChapterInfo.mWordCount = jsonChapter.optInt("word_count");
                        fictionInfo.mChapterInfo[i] = dkStoreFictionChapterInfo;
                    }
                    DkStoreFictionDetail dkStoreFictionDetail = new DkStoreFictionDetail(fictionInfo);
                    fy fictionItem = (fy) bookshelf.a((DkStoreItem) dkStoreFictionDetail);
                    // The added item also gets the same detail object through b(...), and its d()
                    // folder is created next to receive the chapters.
                    fictionItem.b(dkStoreFictionDetail);
                    File fictionDir = fictionItem.d();
                    fictionDir.mkdirs();

                    // listFiles returns null when bookDir cannot be listed; the loop then throws
                    // and the method returns false.
                    File[] chapterList = bookDir.listFiles(new ChapterFileFilter());

                    // Chapter files are stored under their name without extension
                    for (int i = 0; i < chapterList.length; ++i) {
                        // Only the part before the first dot is kept, so 12.ch is copied as 12 and
                        // a.b.ch is copied as a.
                        com.evlerio.core.io.a.a(chapterList[i], new File(fictionDir, chapterList[i].getName().split("\\.")[0]));
                    }
                    // Shared serial-book files from another raw archive are unpacked into the same
                    // folder after the chapters are copied.
                    DkPublic.unzipRawResource(ManagedApp.get(), i.raw__shared__serial_book_files, fictionDir);
                } else {
                    // comic, counted in images rather than words
                    JSONObject jsonBook = jsonObject.getJSONObject("item");
                    DkStoreFictionDetailInfo fictionInfo = t.a(jsonBook, true);
                    JSONArray chapters = jsonBook.optJSONArray("toc");
                    fictionInfo.mChapterInfo = new DkStoreFictionChapterInfo[chapters.length()];
                    for (int i = 0; i < fictionInfo.mChapterInfo.length; ++i) {
                        JSONObject jsonChapter = chapters.getJSONObject(i);
                        DkStoreFictionChapterInfo dkStoreFictionChapterInfo = new DkStoreFictionChapterInfo();
                        dkStoreFictionChapterInfo.mPrice = jsonChapter.optInt("price");
                        dkStoreFictionChapterInfo.mChapterId = String.valueOf(jsonChapter.optInt("chapter_id"));
                        dkStoreFictionChapterInfo.mTitle = jsonChapter.optString("title");
                        dkStoreFictionChapterInfo.mWordCount = jsonChapter.optInt("image_count");
                        fictionInfo.mChapterInfo[i] = dkStoreFictionChapterInfo;
                    }
                    DkStoreFictionDetail dkStoreFictionDetail = new DkStoreFictionDetail(fictionInfo);
                    fy fictionItem = (fy) bookshelf.a((DkStoreItem) dkStoreFictionDetail);
                    // Unlike kind 1, a comic gets no folder and no copied files, only its shelf
                    // entry.
                    fictionItem.b(dkStoreFictionDetail);
                }
                // Set only when nothing above has thrown.
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Accepts chapter files of a bundled serial book
    static final class ChapterFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Matches ".ch" anywhere in the name, so both 3.ch and 3.chapter.txt pass.
            return filename.contains(".ch");
        }
    }
}
