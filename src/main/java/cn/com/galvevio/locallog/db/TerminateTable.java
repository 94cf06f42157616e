/*
 * Keeps one end-of-session row per session id, holding when the session ended and how long it ran,
 * and nests the activities closed in that session when the rows are read. update works as an
 * upsert, so repeated calls for one session overwrite its row and the last call wins. getTerminate
 * gathers the rows and their session ids for upload, and delete later removes the rows by those
 * ids.
 */
package cn.com.galvevio.locallog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.galvevio.locallog.manager.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * terminate表的增删改查：每个会话一行，记录结束时间和时长
 */
public class TerminateTable extends AbsTable {
    public static final String SESSION_ID = "session_id";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String DURATION = "duration";
    public static final String ACTIVITIES = "activities";
    public static final String TABLE_NAME = "terminate";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getFieldInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(SESSION_ID).append(" TEXT, ");
        sb.append(DATE).append(" TEXT, ");
        sb.append(TIME).append(" TEXT, ");
        sb.append(DURATION).append(" INTEGER, ");
        return sb.toString();
    }

    /**
     * Writes the session's end, with its duration in seconds since launch_datetime, over the
     * session's row or as a new row. Returns the rows affected; an empty session id writes none.
     */
    public static long update(String session_id, long launch_datetime) {
        if (TextUtils.isEmpty(session_id)) {
            return 0;
        }
        ContentValues cValues = new ContentValues();
        cValues.put(DATE, LogUtils.getDateNowString());
        cValues.put(TIME, LogUtils.getTimeNowString());
        // Whole seconds, truncated: a launch 90,500 ms ago gives 90. A launch_datetime later than
        // now gives a negative value.
        cValues.put(DURATION, (System.currentTimeMillis() - launch_datetime) / 1000);
        // The session id is left out of the values because the where clause already fixes it; it
        // is added only for the insert path below.
        int rows = getDatabase().update(TABLE_NAME, cValues, SESSION_ID + "=?", new String[]{session_id});
        // No row matched, so this is the session's first end. SQLiteDatabase.insert returns -1 on
        // failure, so the row id maps to 1 and a failure maps to 0.
        if (rows == 0) {
            cValues.put(SESSION_ID, session_id);
            rows = insert(cValues, TABLE_NAME) > 0 ? 1 : 0;
        }
        return rows;
    }

    public static long delete(ArrayList<String> arrayListSid) {
        return deleteIn(TABLE_NAME, SESSION_ID + " in ", arrayListSid);
    }

    /**
     * Reads every terminate row with the activities closed in its session, and appends each
     * session id to the list, as EventsTable.getEvents does.
     */
    public static JSONArray getTerminate(ArrayList<String> arrayListSid) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursors = getDatabase().query(TABLE_NAME, null, null, null, null, null, null);
        while (cursors.moveToNext()) {
            // Read before the try so it is in scope for both the activities lookup and the id
            // list.
            String sid = cursors.getString(cursors.getColumnIndex(SESSION_ID));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(SESSION_ID, sid);
                jsonObject.put(DATE, cursors.getString(cursors.getColumnIndex(DATE)));
                jsonObject.put(TIME, cursors.getString(cursors.getColumnIndex(TIME)));
                jsonObject.put(DURATION, cursors.getLong(cursors.getColumnIndex(DURATION)));
                // One extra query per terminate row; a session with no closed activities gets an
                // empty array.
                jsonObject.put(ACTIVITIES, ActivitiesTable.getActivities(sid));
                jsonArray.put(jsonObject);
                // The list is shared with the other tables' reads, so each id is added once.
                if (!arrayListSid.contains(sid)) {
                    arrayListSid.add(sid);
                }
            } catch (JSONException e) {
            }
        }
        cursors.close();
        return jsonArray;
    }
}
