package com.sina.simasdk.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;

/**
 * The SQLite database of the SIMA event tables. getInstance() is null until getInstance(Context)
 * has made it.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sima.db";
    private static final int DB_VERSION = 1;

    private static DBHelper dbInstance = null;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (dbInstance == null) {
            dbInstance = new DBHelper(context.getApplicationContext());
        }
        return dbInstance;
    }

    public static DBHelper getInstance() {
        return dbInstance;
    }

    /**
     * Opens the database, which makes the tables on first use.
     */
    public void init() {
        getWDB();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InstantTable.getInstance().createTable(db);
        NonInstantTable.getInstance().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the database, or null when it cannot be opened
     */
    public SQLiteDatabase getWDB() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SQLiteDatabase getRDB() {
        try {
            return getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
