/*
 * Stores SIMA events as JSON rows in one SQLite table per subclass, named by getTableName(). Each
 * row has an autoincrement logid, a ctime and an EXT1 column that holds a retry counter. save
 * serializes events with SNEventUtils after the subclass's checkMaxCount hook runs. get, get(int)
 * and getExt deserialize rows and stamp each event with its logid and EXT1 value, and delete and
 * updateExt rely on those stamps to find the row again. updateExt raises the counter and deletes
 * the row once the count reaches MAX_RETRY_COUNT. The list variants wrap the single-event ones in
 * a transaction on DBHelper's writer database.
 */
package com.sina.simasdk.cache.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.utils.SNEventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description SIMATable
 */
public abstract class SIMATable implements ISIMATable {
    /**
     * table names
     */
    public final static String TABLE_SIMA_INSTANT = "sima_instant";
    public final static String TABLE_SIMA_WIFIBEST = "sima_wifibest";

    /**
     * common
     */
    public final static String LOG_ID = "logid";
    public final static String CONTENT = "content";
    public final static String CTIME = "ctime";
    /**
     * updateExt writes EXT1 as the retry count in text form; createTable creates EXT2 to EXT5, but
     * this class never reads or writes them.
     */
    public final static String EXT1 = "ext1";
    public final static String EXT2 = "ext2";
    public final static String EXT3 = "ext3";
    public final static String EXT4 = "ext4";
    public final static String EXT5 = "ext5";
    /**
     * Used by updateExt: an empty counter becomes 1, then 2, and the third call computes 3 and
     * deletes the row.
     */
    public final static int MAX_RETRY_COUNT = 3;

    /**
     * Set once in the constructor and used as the target of every statement in this class.
     */
    private String tableName;

    /**
     * The subclass override runs before the subclass's own field initializers, so getTableName
     * must return a value that doesn't depend on its instance fields, such as TABLE_SIMA_INSTANT.
     */
    public SIMATable() {
        tableName = getTableName();
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS makes repeat calls harmless, and AUTOINCREMENT keeps SQLite from reusing
        // logid values of deleted rows.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append(LOG_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(CONTENT).append(" TEXT, ");
        sb.append(CTIME).append(" DATETIME, ");
        sb.append(EXT1).append(" TEXT, ");
        sb.append(EXT2).append(" TEXT, ");
        sb.append(EXT3).append(" TEXT, ");
        sb.append(EXT4).append(" TEXT, ");
        sb.append(EXT5).append(" TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public void save(SNBaseEvent event) {
        // Null events and events that aren't SIMABaseEvent are dropped silently and nothing is
        // stored.
        if (event == null) return;
        if (!(event instanceof SIMABaseEvent)) return;
        try {
            // Runs before each insert so the subclass can trim the table first; it sits inside the
            // try, so an exception from it also skips the insert without reaching the caller.
            checkMaxCount();
            SQLiteDatabase db = DBHelper.getInstance()
                    .getWDB();
            SIMABaseEvent simaBaseEvent = (SIMABaseEvent) event;
            ContentValues cv = new ContentValues();
            // The whole event goes into CONTENT as JSON and EXT1 stays null, so getExt skips new
            // rows until updateExt marks them.
            cv.put(CONTENT, SNEventUtils.toJson(event));
            cv.put(CTIME, simaBaseEvent.getTimestamp());
            db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(List<SNBaseEvent> events) {
        if (events == null || events.size() == 0) return;
        final int size = events.size();
        final SQLiteDatabase db = DBHelper.getInstance()
                .getWDB();
        // Each inner save catches its own exceptions, so a failing event is skipped and the other
        // events still commit together.
        db.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                save(events.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public List<SNBaseEvent> get() {
        List<SNBaseEvent> events = new ArrayList<SNBaseEvent>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance()
                    .getRDB();
            // No selection, order or limit is given, so every row comes back in whatever order
            // SQLite returns.
            cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                    SNBaseEvent simaBaseEvent = SNEventUtils.fromJson(content);
                    // A row whose JSON doesn't yield a SIMABaseEvent is still added, but without
                    // the logid and ext stamps, so delete and updateExt will later ignore it.
                    if (simaBaseEvent instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) simaBaseEvent).setLogid(String.valueOf(cursor.getLong(cursor.getColumnIndex(LOG_ID))));
                        ((SIMABaseEvent) simaBaseEvent).setExt(String.valueOf(cursor.getLong(cursor.getColumnIndex(EXT1))));
                    }
                    events.add(simaBaseEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return events;
    }

    @Override
    public List<SNBaseEvent> get(int count) {
        // Clamps the request: with 50 rows, a count of 200 or -1 becomes 50; with an empty table
        // the limit is "0" and the list is empty.
        final int total = getCount();
        if (count < 0 || count > total) {
            count = total;
        }
        List<SNBaseEvent> events = new ArrayList<SNBaseEvent>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance()
                    .getRDB();
            // The count becomes the LIMIT clause and there is no ORDER BY, so which rows come back
            // is up to SQLite.
            cursor = db.query(tableName, null, null, null, null, null, null, String.valueOf(count));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                    SNBaseEvent simaBaseEvent = SNEventUtils.fromJson(content);
                    if (simaBaseEvent instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) simaBaseEvent).setLogid(String.valueOf(cursor.getLong(cursor.getColumnIndex(LOG_ID))));
                        ((SIMABaseEvent) simaBaseEvent).setExt(String.valueOf(cursor.getLong(cursor.getColumnIndex(EXT1))));
                    }
                    events.add(simaBaseEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return events;
    }

    @Override
    public void delete(SNBaseEvent event) {
        if (event == null) return;
        if (!(event instanceof SIMABaseEvent)) return;
        // Only events that carry a logid can be deleted; get, get(int) and getExt set it from
        // LOG_ID.
        if (TextUtils.isEmpty(((SIMABaseEvent) event).getLogid())) return;
        SQLiteDatabase db = DBHelper.getInstance()
                .getWDB();
        SIMABaseEvent simaBaseEvent = (SIMABaseEvent) event;
        String whereClause = LOG_ID + "=?";
        String[] whereArgs = {simaBaseEvent.getLogid()};
        db.delete(tableName, whereClause, whereArgs);
    }

    @Override
    public void delete(List<SNBaseEvent> events) {
        if (events == null || events.size() == 0) return;
        final int size = events.size();
        SQLiteDatabase db = DBHelper.getInstance()
                .getWDB();
        // Returns with nothing deleted when the writer database is already closed.
        if (!db.isOpen()) return;
        try {
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                delete(events.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // endTransaction has its own try so a failure there is printed and not thrown to
                // the caller.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = DBHelper.getInstance()
                .getRDB();
        // Empties the table with no WHERE clause and no catch, so SQL errors reach the caller.
        String sql = "delete from " + tableName;
        db.execSQL(sql);
    }

    @Override
    public void delete(int count) {
        // Reads up to count rows (clamped as in get(int)) and deletes them by logid; rows that
        // didn't deserialize to SIMABaseEvent carry no logid and stay.
        List<SNBaseEvent> events = get(count);
        delete(events);

    }

    @Override
    public int getCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance()
                    .getRDB();
            String sql = "select count(*) from " + tableName;
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // count(*) always yields one row; if the query throws, count stays 0, so an error
                // looks the same as an empty table.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public void updateExt(SNBaseEvent event) {
        if (event == null) return;
        if (!(event instanceof SIMABaseEvent)) return;
        if (TextUtils.isEmpty(((SIMABaseEvent) event).getLogid())) return;
        // An event with no recorded failures starts at 1 and is stored as its first retry.
        int count = 1;
        String failCount = ((SIMABaseEvent) event).getExt();
        if (!TextUtils.isEmpty(failCount)) {
            // an unparsable retry count drops the event
            count = MAX_RETRY_COUNT;
            try {
                count = Integer.parseInt(failCount);
                count++;
            } catch (Exception e) {
            }
        }
        // For example, ext "1" becomes 2, which is written back; ext "2" becomes 3, so the row is
        // deleted.
        if (count >= MAX_RETRY_COUNT) {
            delete(event);
            return;
        }
        SQLiteDatabase db = DBHelper.getInstance()
                .getWDB();
        ContentValues cv = new ContentValues();
        // Stored as text, and get reads it back with getLong before turning it into a string
        // again.
        cv.put(EXT1, String.valueOf(count));
        SIMABaseEvent simaBaseEvent = (SIMABaseEvent) event;
        String whereClause = LOG_ID + "=?";
        String[] whereArgs = {simaBaseEvent.getLogid()};
        db.update(tableName, cv, whereClause, whereArgs);
    }

    @Override
    public void updateExt(List<SNBaseEvent> events) {
        if (events == null || events.size() == 0) return;
        final int size = events.size();
        SQLiteDatabase db = DBHelper.getInstance()
                .getWDB();
        if (!db.isOpen()) return;
        try {
            // Each event's update or delete joins this one transaction, so the whole batch commits
            // at once unless an exception escapes.
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                updateExt(events.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<SNBaseEvent> getExt() {
        List<SNBaseEvent> events = new ArrayList<SNBaseEvent>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance()
                    .getRDB();
            // Only rows that updateExt has marked at least once have EXT1 set, so this returns the
            // events that have already failed.
            String selection = EXT1 + " IS NOT NULL";
            cursor = db.query(tableName, null, selection, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                    SNBaseEvent simaBaseEvent = SNEventUtils.fromJson(content);
                    if (simaBaseEvent instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) simaBaseEvent).setLogid(String.valueOf(cursor.getLong(cursor.getColumnIndex(LOG_ID))));
                        ((SIMABaseEvent) simaBaseEvent).setExt(String.valueOf(cursor.getLong(cursor.getColumnIndex(EXT1))));
                    }
                    events.add(simaBaseEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return events;
    }

    protected abstract String getTableName();

    protected abstract void checkMaxCount();
}
