/*
 * Defines the SQLite schema for stored ad cells, one table whose rows hold an ad's id, type,
 * picture URL, content bytes, priority and three time values. Columns are declared without types,
 * so SQLite keeps whatever value each put supplies. The (adId, adType) pair is unique, so a second
 * insert of the same pair replaces the earlier row rather than adding one.
 */
package com.xiaomi.miui.ad.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AdCellDbHelper extends SQLiteOpenHelper {

    AdCellDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs when the database file is first created, and IF NOT EXISTS keeps a repeat run from
     * failing. ON CONFLICT REPLACE deletes the clashing row and stores the new one, which gets a
     * fresh _id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("xiaomiAdCell")
                .append(" ( _id INTEGER PRIMARY KEY ASC AUTOINCREMENT")
                .append(", adId")
                .append(",adType")
                .append(",picUrl")
                .append(",adContent")
                .append(",adPriority")
                .append(",latestShowTime")
                .append(",updateTime")
                .append(",expiredTime")
                .append(", UNIQUE ( adId,adType) ON CONFLICT REPLACE")
                .append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Coming from version 1, the old table is dropped with all its rows and rebuilt with the
        // current columns. Any other old version leaves the table and its rows as they are.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + "xiaomiAdCell" + ";");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append("xiaomiAdCell")
                    .append(" ( _id INTEGER PRIMARY KEY ASC AUTOINCREMENT")
                    .append(", adId")
                    .append(",adType")
                    .append(",picUrl")
                    .append(",adContent")
                    .append(",adPriority")
                    .append(",latestShowTime")
                    .append(",updateTime")
                    .append(",expiredTime")
                    .append(", UNIQUE ( adId,adType) ON CONFLICT REPLACE")
                    .append(")");
            db.execSQL(sb.toString());
        }
    }
}
