package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * Events that wait for wifi.
 */
public class NonInstantTable extends SIMATable {

    private static NonInstantTable tableInstance = new NonInstantTable();

    private NonInstantTable() {
    }

    public static NonInstantTable getInstance() {
        return tableInstance;
    }

    @Override
    protected String getTableName() {
        return TABLE_SIMA_WIFIBEST;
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
