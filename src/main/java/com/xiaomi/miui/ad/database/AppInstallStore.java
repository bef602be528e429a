/*
 * Reads app install records from their SQLite database and turns a row into an AdTrackingInfo. On
 * the first getInstance call, the shared helper is built from the application context in
 * AppContextHolder and opens the file named "appInstall" at version 4. A lookup by package name
 * converts the first matching row. Conversion gives a result only for fiction banner rows whose ad
 * type, stored bytes and event all parse.
 */
package com.xiaomi.miui.ad.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.device.AdTrackingInfo;
import com.xiaomi.miui.ad.stats.AdEvent;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;

/**
 * Persistent app install store
 */
public class AppInstallStore {
    private static AppInstallStore instance;
    private static SQLiteOpenHelper dbHelper;

    private AppInstallStore() {}

    public static synchronized AppInstallStore getInstance() {
        if (dbHelper == null) {
            dbHelper = new AppInstallDbHelper(AppContextHolder.getContext(), "appInstall", null, 4);
        }
        if (instance == null) {
            instance = new AppInstallStore();
        }
        return instance;
    }

    /**
     * Rows are unique by download id, not by package, so when one package has several rows the
     * first the query returns is used. Returns null when no row matches or when cursorToInstall
     * rejects the row. The finally block closes the cursor and database on every path, including a
     * thrown exception.
     */
    public synchronized AdTrackingInfo findByPackage(String packageName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = "packageName = ?";
        Cursor cursor = db.query("appInstall", null, where, new String[] {String.valueOf(packageName)}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursorToInstall(cursor);
                }
            }
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * The downloadId column fills the info's timestamp, packageName its session tag and the
     * timestamp column its view time. Any of these returns null: an unknown ad type name, a type
     * other than FictionBannerAd, bytes that fail to parse, or an event name not in AdEvent. Each
     * of these except the non-banner type also writes a log line.
     */
    private AdTrackingInfo cursorToInstall(Cursor cursor) {
        //Setup AdTrackingInfo
        AdTrackingInfo info = new AdTrackingInfo();
        info.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("downloadId")));
        info.setSessionTag(cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
        info.setViewTime(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));

        AdCell.AdType adType;
        try {
            adType = AdCell.AdType.valueOf(cursor.getString(
                    cursor.getColumnIndexOrThrow("adType")));
        } catch (IllegalArgumentException e) {
            Log.e("Ad SDK", "Bad Ad Type");
            return null;
        }

        switch (adType) {
            case FictionBannerAd: {
                try {
                    // The fiction info is the row's entrance info.
                    info.setFictionInfo(ClientInfo.FictionInfo.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow("entranceInfo"))));
                    info.setFictionBannerContent(AdCell.FictionBannerAdContent.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow("adContent"))));
                } catch (InvalidProtocolBufferException e) {
                    Log.e("Ad SDK", "Parse Fiction Info Or Fiction Banner Ad Content From Db Fail");
                    e.printStackTrace();
                    return null;
                }

                String event = cursor.getString(cursor.getColumnIndexOrThrow("event"));

                try {
                    info.setEventType(AdEvent.valueOf(event));
                } catch (IllegalArgumentException e) {
                    Log.e("Ad SDK", "Bad Install Event");
                    return null;
                }
                break;
            }
            default: {
                return null;
            }
        }
        return info;
    }
}
