/*
 * Opens the local log database through a lazily created singleton at schema version 5 and hands
 * table creation to AbsTable.onCreate. Upgrades run the chain version3, version4, version5: each
 * step applies its change when the old version is below its threshold and then calls the next
 * step.
 */
package cn.com.galvevio.locallog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper helper = null;
    private static int DATABASE_VERSION = 5;
    private SQLiteDatabase db = null;

    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context, String dbName) {
        // The first call fixes the context and database name; later calls return the same helper
        // even when given a different dbName.
        if (helper == null) {
            helper = new DatabaseHelper(context, dbName);
        }
        return helper;
    }

    public SQLiteDatabase getDatabase() {
        // Uses the static singleton rather than this instance, so getInstance must have run first.
        db = helper.getWritableDatabase();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AbsTable.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        version3(oldVersion, db);
    }

    private void version3(int oldVersion, SQLiteDatabase db) {
        // Versions below 4 drop four tables and recreate the schema; upgrading from 3, for
        // example, runs this and then onCreate again in version4.
        if (oldVersion < 4) {
            try {
                db.execSQL("DROP TABLE IF EXISTS events");
                db.execSQL("DROP TABLE IF EXISTS activities");
                db.execSQL("DROP TABLE IF EXISTS terminate");
                db.execSQL("DROP TABLE IF EXISTS launch");
                onCreate(db);
            } catch (Exception ex) {
            }
        }
        version4(oldVersion, db);
    }

    private void version4(int oldVersion, SQLiteDatabase db) {
        if (oldVersion < 5) {
            // Any old version below 5 gets onCreate run once more on the existing database.
            onCreate(db);
        }
        version5(oldVersion, db);
    }

    private void version5(int oldVersion, SQLiteDatabase db) {

    }
}
