package cn.com.galvevio.locallog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activities表的增删改查：每行是一个已关闭的Activity，随其会话的terminate一起上传
 */
public class ActivitiesTable extends AbsTable {
    public static final String SESSION_ID = "session_id";
    public static final String NAME = "name";
    public static final String OPEN_TIME = "open_time";
    public static final String DURATION = "duration";
    public static final String TABLE_NAME = "activities";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getFieldInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(SESSION_ID).append(" TEXT, ");
        sb.append(NAME).append(" TEXT, ");
        sb.append(OPEN_TIME).append(" INTEGER, ");
        sb.append(DURATION).append(" INTEGER, ");
        return sb.toString();
    }

    /**
     * Called when the activity closes: the duration, in seconds, runs from its open time to now.
     */
    public static long insert(String session_id, String name, long open_activity_datetime) {
        if (TextUtils.isEmpty(session_id)) {
            return 0;
        }
        ContentValues cValues = new ContentValues();
        cValues.put(SESSION_ID, session_id);
        cValues.put(NAME, name);
        cValues.put(OPEN_TIME, open_activity_datetime);
        cValues.put(DURATION, (System.currentTimeMillis() - open_activity_datetime) / 1000);
        return insert(cValues, TABLE_NAME);
    }

    /**
     * Deletes the activities of the listed sessions that have a terminate row: only that row
     * carries them up, and the upload's callback deletes them before the terminate rows. An open
     * session's activities stay for its terminate.
     */
    public static long delete(ArrayList<String> arrayListSid) {
        return deleteIn(TABLE_NAME, SESSION_ID + " in (select " + SESSION_ID + " from "
                + TerminateTable.TABLE_NAME + ") and " + SESSION_ID + " in ", arrayListSid);
    }

    static JSONArray getActivities(String session_id) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        Cursor cursors = getDatabase().query(TABLE_NAME, null, SESSION_ID + "=?",
                new String[]{session_id}, null, null, null);
        while (cursors.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(NAME, cursors.getString(cursors.getColumnIndex(NAME)));
            jsonObject.put(OPEN_TIME, cursors.getLong(cursors.getColumnIndex(OPEN_TIME)));
            jsonObject.put(DURATION, cursors.getLong(cursors.getColumnIndex(DURATION)));
            jsonArray.put(jsonObject);
        }
        cursors.close();
        return jsonArray;
    }
}
