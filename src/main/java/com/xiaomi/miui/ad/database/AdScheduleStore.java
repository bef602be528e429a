/*
 * Stores ad schedules in their own SQLite database and converts between the protobuf Schedule and
 * table rows. getInstance builds the shared helper from the application context held by
 * AppContextHolder. Each later call opens the database for one statement and closes it. A schedule
 * is keyed by entrance and ad type, and its cells are saved only as a JSON list of ad ids, so a
 * schedule read back holds cells that carry just their id and type. Fiction info is kept as
 * serialized bytes and restored only for fiction banner schedules.
 */
package com.xiaomi.miui.ad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.device.AdSchedule;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.AdSchedule.Schedule;
import com.xiaomi.miui.ad.proto.ClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Persistent Schedule store
 */
public class AdScheduleStore {
    private static AdScheduleStore instance;
    private static SQLiteOpenHelper dbHelper;

    public static synchronized AdScheduleStore getInstance() {
        if (dbHelper == null) {
            dbHelper = new AdScheduleDbHelper(AppContextHolder.getContext(), "xiaomiAdSchedule.db", null, 1);
        }
        if (instance == null) {
            instance = new AdScheduleStore();
        }
        return instance;
    }

    /**
     * Under the (adEntrance, adType) unique rule, saving a schedule for an entrance and type
     * already stored replaces the stored row.
     */
    synchronized public void insertSchedule(AdSchedule adSchedule) {
        ContentValues values = toContentValues(adSchedule);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("xiaomiAdSchedule", null, values);
        db.close();
    }

    /**
     * Removes the row for this schedule's entrance and ad type; if none matches, nothing happens.
     */
    synchronized public void deleteSchedule(AdSchedule adSchedule) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Schedule schedule = adSchedule.build();
        String where = "adEntrance = ? and adType = ?";
        db.delete("xiaomiAdSchedule", where,
                new String[] {String.valueOf(adSchedule.getEntrance()), schedule.getAdType().name()});
        db.close();
    }

    /**
     * Returns null when no row matches. The cursor and database are always closed.
     */
    synchronized public AdSchedule findSchedule(AdCell.AdType adType, String entrance) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = "adEntrance = ? and adType = ?";
        Cursor cursor = db.query("xiaomiAdSchedule", null, where,
                new String[] {String.valueOf(entrance), adType.name()}, null, null, null);
        AdSchedule adSchedule = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            adSchedule = cursorToSchedule(cursor);
        }
        cursor.close();
        db.close();
        return adSchedule;
    }

    /**
     * Reads every row in the order the query returns into a list, which is empty when there are
     * none; the database is opened for writing although it is only queried.
     */
    synchronized public List<AdSchedule> getAllSchedules() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("xiaomiAdSchedule", null, null, null, null, null, null);

        List<AdSchedule> result = new ArrayList<AdSchedule>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                result.add(cursorToSchedule(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * For example, a schedule with cells "a1" and "b2" stores adCells as ["a1","b2"], and the
     * cells' other fields are not saved. The cursor position and the show and update times are
     * stored as given.
     */
    private ContentValues toContentValues(AdSchedule adSchedule) {
        Schedule schedule = adSchedule.build();
        ContentValues values = new ContentValues();
        values.put("adEntrance", adSchedule.getEntrance());
        values.put("adType", schedule.getAdType().name());
        values.put("MEDIA", schedule.getMedia().name());
        JSONArray jsonArray = new JSONArray();
        for (AdCell.Cell cell : schedule.getAdCellsList()) {
            jsonArray.put(cell.getAdId());
        }
        values.put("adCells", jsonArray.toString());
        values.put("curCursor", schedule.getCurCursor());
        values.put("latestShowTime", schedule.getLatestShowTime());
        values.put("totalShowTime", schedule.getTotalShowTime());
        values.put("lastUpdateTime", schedule.getLastUpdateTime());
        // The fiction info bytes are stored as a blob, and cursorToSchedule reads them back with
        // getBlob.
        values.put("fictionInfo", schedule.getFictionInfo().toByteArray());
        return values;
    }

    /**
     * Rebuilds a Schedule from the cursor's current row. An adType or MEDIA name that matches no
     * constant makes valueOf throw, and this is not caught here. Unparseable adCells text prints a
     * stack trace and the schedule gets no cells.
     */
    private AdSchedule cursorToSchedule(Cursor cursor) {
        Schedule.Builder scheduleBuilder = Schedule.newBuilder();

        scheduleBuilder.setCurCursor(cursor.getInt(cursor.getColumnIndexOrThrow("curCursor")));
        scheduleBuilder.setLatestShowTime(cursor.getLong(cursor.getColumnIndexOrThrow("latestShowTime")));
        scheduleBuilder.setTotalShowTime(cursor.getInt(cursor.getColumnIndexOrThrow("totalShowTime")));
        scheduleBuilder.setLastUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdateTime")));

        AdCell.AdType adType = AdCell.AdType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("adType")));
        scheduleBuilder.setAdType(adType);

        scheduleBuilder.setMedia(ClientInfo.Media.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("MEDIA"))));

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("adCells")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each restored cell takes the schedule's ad type and the id at position i, with no other
        // cell fields.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AdCell.Cell.Builder cellBuilder = AdCell.Cell.newBuilder();
                cellBuilder.setAdType(adType);
                cellBuilder.setAdId(jsonArray.optString(i));
                scheduleBuilder.addAdCells(cellBuilder.build());
            }
        }

        // Only fiction banner schedules get fiction info back. If the stored bytes fail to parse,
        // a new FictionInfo whose book id is the row's adEntrance text is used, so the schedule
        // still names its book. Other types leave fiction info unset.
        switch (adType) {
            case FictionBannerAd: {
                try {
                    scheduleBuilder.setFictionInfo(ClientInfo.FictionInfo.parseFrom(cursor.getBlob(cursor.getColumnIndexOrThrow("fictionInfo"))));
                } catch (InvalidProtocolBufferException e) {
                    Log.e("Ad SDK", "Bad Fiction Info From DB");
                    ClientInfo.FictionInfo.Builder fictonInfoBuilder = ClientInfo.FictionInfo.newBuilder();
                    fictonInfoBuilder.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("adEntrance")));
                    scheduleBuilder.setFictionInfo(fictonInfoBuilder.build());
                }
                break;
            }
        }
        return new AdSchedule(scheduleBuilder.build());
    }
}
