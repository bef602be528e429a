/*
 * Defines the SQLite schema for app install records, one table with untyped columns for package
 * name, download id, event, entrance info, ad content, ad type and timestamp. downloadId is
 * unique, so a second insert with the same download id replaces the earlier row. Several rows may
 * share a package name.
 */
package com.xiaomi.miui.ad.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AppInstallDbHelper extends SQLiteOpenHelper {

    AppInstallDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("appInstall")
                .append(" ( _id INTEGER PRIMARY KEY ASC AUTOINCREMENT")
                .append(", packageName")
                .append(",downloadId")
                .append(",event")
                .append(",entranceInfo")
                .append(",adContent")
                .append(",adType")
                .append(",timestamp")
                .append(", UNIQUE ( downloadId) ON CONFLICT REPLACE")
                .append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The store opens version 4, so a file at version 1, 2 or 3 loses all its install rows
        // here and restarts with the current columns. Other old versions keep the table and rows
        // as they are.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
            db.execSQL("DROP TABLE IF EXISTS " + "appInstall" + ";");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append("appInstall")
                    .append(" ( _id INTEGER PRIMARY KEY ASC AUTOINCREMENT")
                    .append(", packageName")
                    .append(",downloadId")
                    .append(",event")
                    .append(",entranceInfo")
                    .append(",adContent")
                    .append(",adType")
                    .append(",timestamp")
                    .append(", UNIQUE ( downloadId) ON CONFLICT REPLACE")
                    .append(")");
            db.execSQL(sb.toString());
        }
    }
}
