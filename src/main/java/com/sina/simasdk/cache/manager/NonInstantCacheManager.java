package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.SNLogUtils;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the non-instant table to the loggers, only on wifi: when count rows are there, and every
 * period seconds while started. One batch is out at a time; its rows are deleted when it arrives,
 * or get one more failed try counted when it does not.
 */
public class NonInstantCacheManager {

    private static int sCount = 10; // rows in a batch
    private static int sPeriod = 30; // seconds between timed sends
    private static final ScheduledExecutorService sExecutor =
            new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("NonInstantCache"));
    private static ScheduledFuture<?> sTimer = null;
    private static final AtomicBoolean sSending = new AtomicBoolean(false);

    public static synchronized void start() {
        if (sTimer == null) {
            sTimer = sExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            }, sPeriod, sPeriod, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the timed sends; send() still works.
     */
    public static synchronized void stop() {
        if (sTimer != null) {
            sTimer.cancel(false);
            sTimer = null;
        }
    }

    public static synchronized void setCount(int count) {
        if (count > 0) {
            sCount = count;
        }
    }

    public static synchronized void setPeriod(int period) {
        if (period > 0) {
            sPeriod = period;
            if (sTimer != null) {
                stop();
                start();
            }
        }
    }

    /**
     * Called after each save: sends a batch if one is full.
     */
    public static void send() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (NonInstantTable.getInstance().getCount() >= getCount()) {
                    flush();
                }
            }
        });
    }

    private static synchronized int getCount() {
        return sCount;
    }

    private static boolean isWifi() {
        try {
            return "wifi".equals(SNLogUtils.getNetType());
        } catch (Exception e) {
            // no context yet
            return false;
        }
    }

    private static void flush() {
        if (!isWifi()) return;
        if (!sSending.compareAndSet(false, true)) return;
        try {
            final List<SNBaseEvent> events = NonInstantTable.getInstance().get(getCount());
            if (events.isEmpty()) {
                sSending.set(false);
                return;
            }
            final AtomicBoolean answered = new AtomicBoolean(false);
            SNLogManagerCore.getInstance().sendtoAll(events, new SIMAUploadTask.OnSIMAUploadListener() {
                @Override
                public void onSIMAUpload(final boolean success) {
                    // Several loggers may answer for one batch: the first answer counts. The rows
                    // are handled on this manager's thread, not the caller's (often the main one).
                    if (!answered.compareAndSet(false, true)) return;
                    sExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (success) {
                                    NonInstantTable.getInstance().delete(events);
                                } else {
                                    NonInstantTable.getInstance().updateExt(events);
                                }
                            } finally {
                                sSending.set(false);
                            }
                            if (success) {
                                // rows that came in meanwhile
                                send();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sSending.set(false);
        }
    }
}
