/*
 * Stores one row per app launch, keyed by session id and stamped with the local date and time, and
 * hands the rows out for upload. insert writes a launch; getLaunch reads every row into JSON while
 * collecting the session ids into the caller's list; that list is what delete takes to remove
 * exactly those sessions' launches once sent. The column names double as the JSON keys.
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
 * launch表的增删改查
 */
public class LaunchTable extends AbsTable {
    public static final String SESSION_ID = "session_id";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String TABLE_NAME = "launch";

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
        return sb.toString();
    }

    /**
     * A null or empty session id is refused with 0, so every stored launch has a session to match.
     */
    public static long insert(String session_id) {
        if (TextUtils.isEmpty(session_id)) {
            return 0;
        }
        ContentValues cValues = new ContentValues();
        cValues.put(SESSION_ID, session_id);
        // The stamp is taken here, at insert time, rather than passed in by the caller.
        cValues.put(DATE, LogUtils.getDateNowString());
        cValues.put(TIME, LogUtils.getTimeNowString());
        return insert(cValues, TABLE_NAME);
    }

    /**
     * Unlike ActivitiesTable.delete, no terminate row is needed: every launch of a listed session
     * is removed.
     */
    public static long delete(ArrayList<String> arrayListSid) {
        return deleteIn(TABLE_NAME, SESSION_ID + " in ", arrayListSid);
    }

    /**
     * Reads every launch, the current session's (session_id) among them, and appends each
     * session id to the list, as EventsTable.getEvents does.
     */
    public static JSONArray getLaunch(ArrayList<String> arrayListSid, String session_id) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursors = getDatabase().query(TABLE_NAME, null, null, null, null, null, null);
        while (cursors.moveToNext()) {
            String sid = cursors.getString(cursors.getColumnIndex(SESSION_ID));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(SESSION_ID, sid);
                jsonObject.put(DATE, cursors.getString(cursors.getColumnIndex(DATE)));
                jsonObject.put(TIME, cursors.getString(cursors.getColumnIndex(TIME)));
                jsonArray.put(jsonObject);
                // The list may already hold ids from another table's read, so contains keeps each
                // id once; for example, a session "A" seen in events and then here is added only
                // once.
                if (!arrayListSid.contains(sid)) {
                    arrayListSid.add(sid);
                }
            } catch (JSONException e) {
            }
        }
        // Closed after the loop, once every row has been copied out.
        cursors.close();
        return jsonArray;
    }
}
