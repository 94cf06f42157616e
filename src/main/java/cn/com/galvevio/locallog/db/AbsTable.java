package cn.com.galvevio.locallog.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galvevio.locallog.manager.LogManager;

import java.util.List;

/**
 * Base of the local log tables. Each table names itself and lists its columns, every column
 * definition ending with ", "; the row id closes the list.
 */
public abstract class AbsTable {

    public abstract String getTableName();

    public abstract String getFieldInfo();

    /**
     * Creates the tables that do not exist yet, so the upgrade steps may call it again.
     */
    public static void onCreate(SQLiteDatabase db) {
        AbsTable[] tables = {new EventsTable(), new ActivitiesTable(), new TerminateTable(),
                new LaunchTable(), new CrashTable()};
        for (AbsTable table : tables) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getTableName() + " ("
                    + table.getFieldInfo() + "_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
    }

    protected static SQLiteDatabase getDatabase() {
        return LogManager.getDatabaseHelper().getDatabase();
    }

    protected static long insert(ContentValues values, String tableName) {
        return getDatabase().insert(tableName, null, values);
    }

    protected static int delete(String tableName, String whereClause, String[] whereArgs) {
        return getDatabase().delete(tableName, whereClause, whereArgs);
    }

    /**
     * Deletes the rows whose column, named in inClause (for example "session_id in "), holds one
     * of the values. An empty list deletes nothing.
     */
    protected static int deleteIn(String tableName, String inClause, List<String> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        StringBuilder sb = new StringBuilder(inClause).append("(");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        sb.append(")");
        return delete(tableName, sb.toString(), values.toArray(new String[0]));
    }
}
