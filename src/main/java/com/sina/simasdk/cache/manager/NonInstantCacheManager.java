/*
 * Runs one CacheSender over the non-instant table, gated so that batches leave only while the
 * network type reads as wifi. The static methods only forward to it.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.utils.SNLogUtils;

/**
 * Sends the non-instant table to the loggers, only on wifi, in batches (see CacheSender).
 */
public class NonInstantCacheManager {

    private static final CacheSender sender = new CacheSender("NonInstantCache", NonInstantTable.getInstance()) {
        @Override
        protected boolean canSend() {
            // Checked at each flush, so rows held back while off wifi go out at the next timed or
            // triggered flush on wifi. An exception counts as not wifi.
            try {
                return "wifi".equals(SNLogUtils.getNetType());
            } catch (Exception e) {
                // no context yet
                return false;
            }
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
