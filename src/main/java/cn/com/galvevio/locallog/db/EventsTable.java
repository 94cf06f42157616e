/*
 * Stores tagged events per session in a SQLite table named events and turns them back into JSON.
 * insert stamps each row with the current date and time from LogUtils and packs optional key/value
 * pairs into one "k:v,k:v" text column. getEvents reads every row, expands that column into a
 * nested JSON object through putAttributes, and records each distinct session id in the caller's
 * list. delete can then take that same list to remove those sessions' rows through
 * AbsTable.deleteIn.
 */
package cn.com.galvevio.locallog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.galvevio.locallog.manager.LogManager;
import cn.com.galvevio.locallog.manager.LogUtils;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * events表的增删改查
 */
public class EventsTable extends AbsTable {
    public static final String SESSION_ID = "session_id";
    public static final String TAG = "tag";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String EVENT_ID = "event_id";
    public static final String ATTRIBUTES = "attributes";
    public static final String TABLE_NAME = "events";

    private static final String KEYVALUE_SEPERATOR = ":";
    private static final String ATTRIBUTES_SEPERATOR = ",";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getFieldInfo() {
        // Every column definition ends in ", ", including the last one, as in the crash table.
        StringBuilder sb = new StringBuilder();
        sb.append(SESSION_ID).append(" TEXT, ");
        sb.append(TAG).append(" TEXT, ");
        sb.append(DATE).append(" TEXT, ");
        sb.append(TIME).append(" TEXT, ");
        sb.append(EVENT_ID).append(" TEXT, ");
        sb.append(ATTRIBUTES).append(" TEXT, ");
        return sb.toString();
    }

    public static long insert(String session_id, String logType, String funId, String... extraString) {
        // A null or empty session id returns 0 and stores nothing.
        if (TextUtils.isEmpty(session_id)) {
            return 0;
        }
        ContentValues cValues = new ContentValues();
        cValues.put(SESSION_ID, session_id);
        cValues.put(TAG, logType);
        cValues.put(DATE, LogUtils.getDateNowString());
        cValues.put(TIME, LogUtils.getTimeNowString());
        cValues.put(EVENT_ID, funId);
        // With no extras the attributes column is left unset.
        if(extraString != null && extraString.length>0){
            // An odd number of extras fails this JUnit assertion, which throws
            // AssertionFailedError before any row is stored.
            Assert.assertEquals("key-value对必须成对出现",true,extraString.length%2==0);
            StringBuilder sb = new StringBuilder();
            int i;
            // The loop stops before the last pair so that pair is appended without a trailing
            // comma; for ("a","1","b","2") it runs only at i=0, exits at i=2, and the result is
            // "a:1,b:2". Separators are not escaped, so keys and values must not contain ":" or
            // ",".
            for(i = 0;i<extraString.length-2;i+=2){
                sb.append(extraString[i]).append(KEYVALUE_SEPERATOR).append(extraString[i+1]).append(ATTRIBUTES_SEPERATOR);
            }
            sb.append(extraString[i]).append(KEYVALUE_SEPERATOR).append(extraString[i+1]);
            cValues.put(ATTRIBUTES, sb.toString());
        }
        return insert(cValues, TABLE_NAME);
    }

    /**
     * Removes rows whose session_id appears in the list, such as the list filled by getEvents.
     */
    public static long delete(ArrayList<String> arrayListSid) {
        return deleteIn(TABLE_NAME, SESSION_ID + " in ", arrayListSid);
    }
    
    /**
     * The list is only an output: the query ignores it and reads every row, and each session id
     * not already present is appended after its row joins the array.
     */
    public static JSONArray getEvents(ArrayList<String> arrayListSid) {
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = LogManager.getDatabaseHelper().getDatabase();
        String sql = "select * from " + TABLE_NAME ;
        Cursor cursors = db.rawQuery(sql, null);
        if (cursors != null) {
            while (cursors.moveToNext()) {
                String session_id = cursors.getString(cursors
                        .getColumnIndex(SESSION_ID));
                String tag = cursors.getString(cursors.getColumnIndex(TAG));
                String date = cursors.getString(cursors
                        .getColumnIndex(DATE));
                String time = cursors.getString(cursors.getColumnIndex(TIME));
                String event_id = cursors.getString(cursors
                        .getColumnIndex(EVENT_ID));
                String attributes = cursors.getString(cursors
                        .getColumnIndex(ATTRIBUTES));

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(SESSION_ID, session_id);
                    jsonObject.put(TAG, tag);
                    jsonObject.put(DATE, date);
                    jsonObject.put(TIME, time);
                    jsonObject.put(EVENT_ID, event_id);
                    putAttributes(jsonObject, attributes);

                    jsonArray.put(jsonObject);
                    if(!arrayListSid.contains(session_id)){
                        arrayListSid.add(session_id);
                    }
                } catch (JSONException e) {
                }
            }
            cursors.close();
        }
        return jsonArray;
    }
    /**
     * Parses the stored "key:value,key:value" attribute string into a JSON object.
     */
    private static void putAttributes(JSONObject jsonObject, String attributes) throws JSONException {
        // Null or empty attributes adds no key, so rows stored without extras have no attributes
        // field.
        if(jsonObject != null && !TextUtils.isEmpty(attributes)){
            String[] extraString =  attributes.split(ATTRIBUTES_SEPERATOR);
            if(extraString != null){
                JSONObject attributeJsonObject = new JSONObject();
                for(String keyValueStr: extraString){
                    if(!TextUtils.isEmpty(attributes)){
                        String[] keyValues = keyValueStr.split(KEYVALUE_SEPERATOR);
                        // A pair without ":" is dropped; for "a:1:2" the split gives three parts
                        // and only "1" is kept as the value.
                        if(keyValues!=null && keyValues.length>1){
                            // A repeated key overwrites the value stored for it earlier.
                            attributeJsonObject.put(keyValues[0],keyValues[1]);
                        }
                    }
                }
                jsonObject.put(ATTRIBUTES, attributeJsonObject);
            }
        }
    }
}
