/*
 * Maps crash reports onto a SQLite table named crash with four text columns, built on AbsTable's
 * generic insert and delete helpers. insert adds one row and skips an empty id, and delete clears
 * the whole table. getCrash reads every row back as a JSON array of objects keyed by the column
 * names, which CrashManager wraps into its upload body.
 */
package cn.com.galvevio.locallog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.galvevio.locallog.manager.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash数据表的增删改查
 */
public class CrashTable extends AbsTable {
	public static final String DATE = "date";
	public static final String TIME = "time";
	public static final String CRASH_ID = "crash_id";
	public static final String REPORT = "report";
	public static final String TABLE_NAME = "crash";


	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getFieldInfo() {
		// Every column definition, including the last, ends in ", ", so this returns "crash_id
		// TEXT, date TEXT, time TEXT, report TEXT, ".
		StringBuilder sb = new StringBuilder();
        sb.append(CRASH_ID).append(" TEXT, ");
		sb.append(DATE).append(" TEXT, ");
        sb.append(TIME).append(" TEXT, ");
		sb.append(REPORT).append(" TEXT, ");
		return sb.toString();
	}

	public static long insert( String crash_id, String date, String time, String report) {
		// A null or empty crash_id returns 0 without touching the database.
		if (TextUtils.isEmpty(crash_id)) {
			return 0;
		}
		ContentValues cValues = new ContentValues();
		cValues.put(CRASH_ID, crash_id);
		cValues.put(DATE, date);
        cValues.put(TIME, time);
    	cValues.put(REPORT, report);
		return insert(cValues, TABLE_NAME);
	}

	public static long delete(){
		// Null where clause and arguments, so every row is removed.
		return delete(TABLE_NAME,null,null);
	}

	public static JSONArray getCrash(  ) {
		JSONArray jsonArray = new JSONArray();
		SQLiteDatabase db = LogManager.getDatabaseHelper().getDatabase();
		String sql = "select * from " + TABLE_NAME ;
		Cursor cursors = db.rawQuery(sql, null);
		if (cursors != null) {
			while (cursors.moveToNext()) {
				String crash_id = cursors.getString(cursors.getColumnIndex(CRASH_ID));
				String date = cursors.getString(cursors.getColumnIndex(DATE));
                String time = cursors.getString(cursors.getColumnIndex(TIME));
				String report = cursors.getString(cursors.getColumnIndex(REPORT));

				JSONObject jsonObject = new JSONObject();
				try {
					// putOpt skips a key whose value is null, so a NULL column is simply absent
					// from that row's object.
					jsonObject.putOpt(CRASH_ID, crash_id);
					jsonObject.putOpt(DATE, date);
                    jsonObject.putOpt(TIME, time);
                    jsonObject.putOpt(REPORT, report);

					jsonArray.put(jsonObject);
				} catch (JSONException e) {
				}
			}
			cursors.close();
		}
		return jsonArray;
	}

}
