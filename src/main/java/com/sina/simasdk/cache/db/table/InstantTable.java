package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * Events to be sent soon, on any network.
 */
public class InstantTable extends SIMATable {

    private static InstantTable tableInstance = new InstantTable();

    private InstantTable() {
    }

    public static InstantTable getInstance() {
        return tableInstance;
    }

    @Override
    protected String getTableName() {
        return TABLE_SIMA_INSTANT;
    }

    /**
     * At maxCount rows, rows are dropped in the order the table reads them (oldest first) until RATIO
     * of maxCount are left.
     */
    @Override
    protected void checkMaxCount() {
        long maxCount = SNLogGlobalPrams.getInstance().maxCount;
        int count = getCount();
        if (count >= maxCount) {
            delete(count - (int) (maxCount * SNLogGlobalPrams.RATIO));
        }
    }
}
