package com.sina.simasdk.cache.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.sina.simasdk.event.SNBaseEvent;

import java.util.List;

/**
 * A table of events waiting to be sent.
 */
public interface ISIMATable {

    void createTable(SQLiteDatabase db);

    void save(SNBaseEvent event);

    void save(List<SNBaseEvent> events);

    List<SNBaseEvent> get();

    List<SNBaseEvent> get(int count);

    void delete(SNBaseEvent event);

    void delete(List<SNBaseEvent> events);

    void deleteAll();

    void delete(int count);

    int getCount();

    /**
     * Counts one more failed try of the event; the row goes at the last allowed try.
     */
    void updateExt(SNBaseEvent event);

    void updateExt(List<SNBaseEvent> events);

    List<SNBaseEvent> getExt();
}
