/*
 * Keeps ad cells in a local SQLite database and converts between the wrapper's protobuf Cell and
 * table rows. getInstance must be called first, since it builds the shared helper that the other
 * methods use. Each write or read opens the database, runs one statement and closes it again. Rows
 * are written through toContentValues and read back through cursorToCell, which store the ad type
 * as its enum name and the type's content message as serialized bytes. The read and write methods
 * are synchronized on the single instance, so calls from different threads run one at a time.
 */
package com.xiaomi.miui.ad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.miui.ad.device.AdCellWrapper;
import com.xiaomi.miui.ad.proto.AdCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent AdCell store
 */
public class AdCellStore {
    private static AdCellStore instance;
    /**
     * Both fields are static and never reset, so the helper built with the first caller's context
     * is kept and contexts passed later are ignored.
     */
    private static SQLiteOpenHelper dbHelper;

    private AdCellStore() {
    }

    public static synchronized AdCellStore getInstance(Context context) {
        if (dbHelper == null) {
            // Schema version 2; a database still at version 1 has its table dropped and rebuilt
            // the first time it is opened here.
            dbHelper = new AdCellDbHelper(context, "xiaomiAdCell.db", null, 2);
        }
        if (instance == null) {
            instance = new AdCellStore();
        }
        return instance;
    }

    /**
     * Because (adId, adType) is unique with REPLACE, inserting a cell whose pair is already stored
     * overwrites that row instead of adding a second one.
     */
    synchronized public void insertCell(AdCellWrapper adCellWrapper) {
        ContentValues values = toContentValues(adCellWrapper);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("xiaomiAdCell", null, values);
        db.close();
    }

    /**
     * Writes every column from the wrapper over the matched row. At most one row exists per (adId,
     * adType), so the extra picUrl test for banner and Evlerio types means a cell whose picUrl
     * changed, say from u1 to u2, matches no row and nothing is written. insertCell would replace
     * that row instead.
     */
    synchronized public void updateCell(AdCellWrapper adCellWrapper) {
        ContentValues values = toContentValues(adCellWrapper);
        String where = null;
        String[] whereArgs = null;
        AdCell.Cell cell = adCellWrapper.build();
        // The match key depends on the wrapper's ad type: banner and Evlerio rows must also match
        // picUrl, TV rows match only adId and adType. Any other type leaves where null, and
        // nothing is written.
        switch (adCellWrapper.getAdType()) {
            case FictionBannerAd: {
                where = "adId = ? and picUrl = ? and adType = ?";
                whereArgs = new String[] {cell.getAdId(), cell.getPicUrl(), cell.getAdType().name()};
                break;
            }
            case EvlerioFullScreenAd: {
                where = "adId = ? and picUrl = ? and adType = ?";
                whereArgs = new String[] {cell.getAdId(), cell.getPicUrl(), cell.getAdType().name()};
                break;
            }
            case TvScreenAd: {
                where = "adId = ? and adType = ?";
                whereArgs = new String[] {cell.getAdId(), cell.getAdType().name()};
                break;
            }
        }
        if (where != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("xiaomiAdCell", values, where, whereArgs);
            db.close();
        }
    }

    /**
     * Removes the row with the cell's adId and adType whatever its picUrl; when no row matches,
     * nothing is deleted.
     */
    synchronized public void deleteCell(AdCellWrapper adCellWrapper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        AdCell.Cell cell = adCellWrapper.build();
        String where = "adId = ? and adType = ?";
        db.delete("xiaomiAdCell", where, new String[] {cell.getAdId(), cell.getAdType().name()});
        db.close();
    }

    /**
     * Returns an empty list when the table has no rows. The cursor and database are closed.
     */
    synchronized public List<AdCellWrapper> getAllCells() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("xiaomiAdCell", null, null, null, null, null, null);
        List<AdCellWrapper> result = new ArrayList<AdCellWrapper>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursorToCell(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * The ad type is stored as its enum name, for example "TvScreenAd", which cursorToCell turns
     * back with valueOf. Only the three listed types get an adContent value, taken from the
     * content message that matches the type. For any other type the column is left out, so an
     * insert stores null there and an update keeps the old bytes.
     */
    private ContentValues toContentValues(AdCellWrapper adCellWrapper) {
        AdCell.Cell cell = adCellWrapper.build();
        ContentValues values = new ContentValues();
        values.put("adId", cell.getAdId());
        values.put("adType", cell.getAdType().name());
        values.put("expiredTime", cell.getExpiredTime());
        values.put("latestShowTime", cell.getLatestShowTime());
        values.put("picUrl", cell.getPicUrl());
        values.put("updateTime", cell.getUpdateTime());
        values.put("adPriority", cell.getPriority());
        switch (cell.getAdType()) {
            case FictionBannerAd: {
                values.put("adContent", cell.getFictionBannerAdContent().toByteArray());
                break;
            }
            case TvScreenAd: {
                values.put("adContent", cell.getTvFullScreenAdContent().toByteArray());
                break;
            }
            case EvlerioFullScreenAd: {
                values.put("adContent", cell.getEvlerioFullScreenAdContent().toByteArray());
                break;
            }
        }
        return values;
    }

    /**
     * Rebuilds a Cell from the cursor's current row without moving the cursor. A stored adType
     * name that is not an AdType constant makes valueOf throw IllegalArgumentException, which is
     * not caught here. If the content bytes fail to parse, the stack trace is printed and the cell
     * is returned with no content for its type, while its other fields are still set.
     */
    private AdCellWrapper cursorToCell(Cursor cursor) {
        AdCell.Cell.Builder cellBuilder = AdCell.Cell.newBuilder();
        cellBuilder.setAdId(cursor.getString(cursor.getColumnIndex("adId")));
        AdCell.AdType adType = AdCell.AdType.valueOf(cursor.getString(cursor.getColumnIndex("adType")));
        cellBuilder.setAdType(adType);
        cellBuilder.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
        cellBuilder.setPriority(cursor.getLong(cursor.getColumnIndex("adPriority")));
        switch (adType) {
            case TvScreenAd: {
                try {
                    cellBuilder.setTvFullScreenAdContent(AdCell.TvFullScreenAdContent.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow("adContent"))));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            }
            case EvlerioFullScreenAd: {
                try {
                    cellBuilder.setEvlerioFullScreenAdContent(AdCell.EvlerioFullScreenAdContent.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow("adContent"))));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            }
            case FictionBannerAd: {
                try {
                    cellBuilder.setFictionBannerAdContent(AdCell.FictionBannerAdContent.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow("adContent"))));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        cellBuilder.setLatestShowTime(cursor.getLong(cursor.getColumnIndex("latestShowTime")));
        cellBuilder.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expiredTime")));
        cellBuilder.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        return new AdCellWrapper(cellBuilder.build());
    }
}
