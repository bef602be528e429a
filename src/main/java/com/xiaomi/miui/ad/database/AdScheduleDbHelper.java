/*
 * Defines the SQLite schema for stored ad schedules: one table with untyped columns and at most
 * one row per (adEntrance, adType) pair, since a clashing insert replaces the older row.
 */
package com.xiaomi.miui.ad.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AdScheduleDbHelper extends SQLiteOpenHelper {

    AdScheduleDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs when the database file is created; IF NOT EXISTS makes a repeated run harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("xiaomiAdSchedule")
                .append(" ( _id INTEGER PRIMARY KEY ASC AUTOINCREMENT")
                .append(", MEDIA")
                .append(",adEntrance")
                .append(",adType")
                .append(",adCells")
                .append(",latestShowTime")
                .append(",lastUpdateTime")
                .append(",curCursor")
                .append(",fictionInfo")
                .append(",totalShowTime")
                .append(", UNIQUE ( adEntrance,adType) ON CONFLICT REPLACE")
                .append(")");
        db.execSQL(sb.toString());
    }

    /**
     * Left empty, so a version change keeps the existing table and its rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
