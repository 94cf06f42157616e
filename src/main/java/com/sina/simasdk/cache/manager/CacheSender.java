package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.SIMATable;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends one cache table to the loggers: when count rows are there, and every period seconds while
 * started. One batch is out at a time; its rows are deleted when it arrives, or get one more failed
 * try counted when it does not. InstantCacheManager and NonInstantCacheManager each run one.
 */
class CacheSender {

    private int mCount = 10; // rows in a batch
    private int mPeriod = 30; // seconds between timed sends
    private final SIMATable mTable;
    private final ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mTimer = null;
    private final AtomicBoolean mSending = new AtomicBoolean(false);

    CacheSender(String name, SIMATable table) {
        mTable = table;
        mExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(name));
    }

    /**
     * true sends the rows there are after each save, without waiting for a full batch.
     */
    protected boolean sendsAtOnce() {
        return false;
    }

    /**
     * false holds the rows for now.
     */
    protected boolean canSend() {
        return true;
    }

    synchronized void start() {
        if (mTimer == null) {
            mTimer = mExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            }, mPeriod, mPeriod, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the timed sends; send() still works.
     */
    synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel(false);
            mTimer = null;
        }
    }

    synchronized void setCount(int count) {
        if (count > 0) {
            mCount = count;
        }
    }

    synchronized void setPeriod(int period) {
        if (period > 0) {
            mPeriod = period;
            if (mTimer != null) {
                stop();
                start();
            }
        }
    }

    /**
     * Called after each save: sends a batch if the rows go at once or a batch is full.
     */
    void send() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (sendsAtOnce() || mTable.getCount() >= getCount()) {
                    flush();
                }
            }
        });
    }

    private synchronized int getCount() {
        return mCount;
    }

    private void flush() {
        if (!canSend()) return;
        if (!mSending.compareAndSet(false, true)) return;
        try {
            final List<SNBaseEvent> events = mTable.get(getCount());
            // with no logger to answer, the batch would stay out for good: the rows wait instead
            if (events.isEmpty() || !SNLogManagerCore.getInstance().hasLoggers()) {
                mSending.set(false);
                return;
            }
            final AtomicBoolean answered = new AtomicBoolean(false);
            SNLogManagerCore.getInstance().sendtoAll(events, new SIMAUploadTask.OnSIMAUploadListener() {
                @Override
                public void onSIMAUpload(final boolean success) {
                    // Several loggers may answer for one batch: the first answer counts. The rows
                    // are handled on this sender's thread, not the caller's (often the main one).
                    if (!answered.compareAndSet(false, true)) return;
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (success) {
                                    mTable.delete(events);
                                } else {
                                    mTable.updateExt(events);
                                }
                            } finally {
                                mSending.set(false);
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
            mSending.set(false);
        }
    }
}
