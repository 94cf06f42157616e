package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * Sends the instant table to the loggers, on any network: at once with realtimeevent, else in
 * batches (see CacheSender).
 */
public class InstantCacheManager {

    private static final CacheSender sender = new CacheSender("InstantCache", InstantTable.getInstance()) {
        @Override
        protected boolean sendsAtOnce() {
            return SNLogGlobalPrams.getInstance().realtimeevent;
        }
    };

    public static void start() {
        sender.start();
    }

    public static void stop() {
        sender.stop();
    }

    public static void setCount(int count) {
        sender.setCount(count);
    }

    public static void setPeriod(int period) {
        sender.setPeriod(period);
    }

    public static void send() {
        sender.send();
    }
}
