/*
 * Initializes the logging pipeline once and routes events to storage and loggers. initWithParams
 * fills the shared parameters, registers the SIMALogger instance, prepares the database, starts
 * both cache managers and starts the session monitor with this object as its listener. Single
 * events are saved to the instant or non-instant table and the matching cache manager is asked to
 * send. When async is on and the caller is on the main thread, that work moves to a small thread
 * pool. Session callbacks notify every logger and emit _SessionStart or _SessionEnd events.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.NamedThreadFactory;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNAppListEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMALogger;
import com.sina.simasdk.sima.SIMAUploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SNLogManagerCore implements SNSessionMonitor.SNSessionListener {

    private static SNLogManagerCore logInstance = new SNLogManagerCore();
    private List<ISNLogger> mListLogger;
    private ExecutorService mExecutor;

    private SNLogManagerCore() {
        mListLogger = new ArrayList<>();
        // Three threads, shared by both single-event paths.
        mExecutor = Executors.newFixedThreadPool(3, new NamedThreadFactory("sendAsync"));
    }

    public static SNLogManagerCore getInstance() {
        return logInstance;
    }

    public boolean initWithParams(Context ctx, SIMAConfig config) {

        // An empty logger list marks an uninitialized state; once a logger is registered, later
        // calls return true without setting up again.
        if (mListLogger.isEmpty()) {
            try {
                SNLogGlobalPrams.getInstance().setup(ctx, config);
                // addLogger also returns true when the same instance is already registered.
                boolean bSuccess = addLogger(SIMALogger.getInstance());
                if (bSuccess) {
                    DBHelper.getInstance(ctx).init();
                    InstantCacheManager.start();
                    NonInstantCacheManager.start();
                    // Started last, because its callbacks send events through sendtoAll, which
                    // needs the database to be ready.
                    SNSessionMonitor.getInstance().start(this);
                } else
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
                mListLogger.clear(); // a retry sets up again
                return false;
            }
        }

        return true;
    }

    public void updateConfig(SIMAConfig config) {
        SNLogGlobalPrams.getInstance().updateConfig(config);
    }

    public void updateUserIP(String userIp) {
        SNLogGlobalPrams.getInstance().updateUserIP(userIp);
    }

    public void updateSeverTime(long serverTime) {
        SNLogGlobalPrams.getInstance().updateSeverTime(serverTime);
    }

    public void updateRealtimeevent(boolean realtimeevent) {
        SNLogGlobalPrams.getInstance().updateRealtimeevent(realtimeevent);
    }

    public void updateMaxdata(long maxdata) {
        SNLogGlobalPrams.getInstance().updateMaxdata(maxdata);
    }

    /**
     * Static and does not depend on initialization, since it only writes the shared parameters.
     */
    public static void updateLogServerIsHttps(boolean isHttps) {
        SNLogGlobalPrams.getInstance().updateLogServerIsHttps(isHttps);
    }

    public static void updateDevLogServer(String ip, int port) {
        SNLogGlobalPrams.getInstance().updateDevLogServer(ip, port);
    }

    /**
     * Both cache managers get the same count.
     */
    public static void updateStepNum(int num)
    {
        InstantCacheManager.setCount(num);
        NonInstantCacheManager.setCount(num);
    }

    /**
     * Both cache managers get the same period.
     */
    public static void updateStepTimeLong(int timeLong)
    {
        InstantCacheManager.setPeriod(timeLong);
        NonInstantCacheManager.setPeriod(timeLong);
    }

    public void updateAsync(boolean isAsync) {
        SNLogGlobalPrams.getInstance().updateAsync(isAsync);
    }

    /**
     * The fake_did fallback builds its path from bipFolder, which is set by initWithParams through
     * setup.
     */
    public void generateDid(Context context) {
        SNLogGlobalPrams.getInstance().generateDid(context);
    }

    public void sendAppListEvent() {
        SNAppListEvent event = new SNAppListEvent();
        sendtoAll(event);
    }

    /**
     * Clearing the loggers makes the next initWithParams run the full setup again.
     */
    public void stop() {
        try {
            SNSessionMonitor.getInstance().stop();
            if (mListLogger != null) {
                mListLogger.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setUid(String uid) {
        SNLogGlobalPrams.getInstance().uid = uid;
    }

    /**
     * Duplicates are found by identity, not equals, and return true without calling init again.
     * init runs before the add, so an exception there leaves the logger unregistered.
     */
    public boolean addLogger(ISNLogger logger) {
        if (mListLogger != null) {
            for (ISNLogger loggerItem : mListLogger) {
                if (loggerItem == logger) {
                    return true;
                }
            }
            logger.init();
            return mListLogger.add(logger);
        }
        return false;
    }

    /**
     * false from stop() until a logger is registered again.
     */
    public boolean hasLoggers() {
        return !mListLogger.isEmpty();
    }

    /**
     * Returns the first logger whose name equals loggerName, or null for a null name or no match.
     */
    private ISNLogger getLogger(String loggerName) {
        if (mListLogger != null && loggerName != null) {
            for (ISNLogger loggerItem : mListLogger) {
                if (loggerName.equals(loggerItem.getName())) {
                    return loggerItem;
                }
            }
        }
        return null;
    }

    /**
     * An unknown logger name drops the event without any error.
     */
    public void sendto(String loggerName, final SNBaseEvent event) {
        if (event != null) {
            ISNLogger logger = getLogger(loggerName);
            if (logger != null) {
                logger.send(event);
            }
        }
    }

    /**
     * The event is dropped unless the database helper exists and both its read and write handles
     * are available.
     */
    public void sendtoAll(final SNBaseEvent event) {
        if (mListLogger == null || event == null
                || DBHelper.getInstance() == null
                || DBHelper.getInstance().getRDB() == null) {
            return;
        }
        if (DBHelper.getInstance().getWDB() == null) {
            return;
        }
        // Only main-thread calls with async on are moved to the pool; otherwise the save and send
        // run on the caller's thread. In both cases the save comes before the send.
        if (SNLogGlobalPrams.getInstance().isAsync && Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    InstantTable.getInstance().save(event);
                    InstantCacheManager.send();
                }
            });
        } else {
            InstantTable.getInstance().save(event);
            InstantCacheManager.send();
        }
    }

    /**
     * Same guards and threading as sendtoAll, but it uses the non-instant table and cache manager.
     */
    public void sendtoAllNonInstant(final SNBaseEvent event) {
        if (mListLogger == null || event == null
                || DBHelper.getInstance() == null
                || DBHelper.getInstance().getRDB() == null) {
            return;
        }
        if (DBHelper.getInstance().getWDB() == null) {
            return;
        }
        if (SNLogGlobalPrams.getInstance().isAsync && Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NonInstantTable.getInstance().save(event);
                    NonInstantCacheManager.send();
                }
            });
        } else {
            NonInstantTable.getInstance().save(event);
            NonInstantCacheManager.send();
        }
    }

    /**
     * Bypasses the tables and passes the batch straight to every logger; an empty or null list is
     * ignored.
     */
    public void sendtoAll(List<SNBaseEvent> listEvent) {
        if (listEvent != null && listEvent.size() > 0) {
            for (ISNLogger logger : mListLogger) {
                logger.send(listEvent);
            }
        }
    }

    /**
     * Like the list overload above, but also passes the upload listener to each logger.
     */
    public void sendtoAll(List<SNBaseEvent> listEvent, SIMAUploadTask.OnSIMAUploadListener listener) {
        if (listEvent != null && listEvent.size() > 0) {
            for (ISNLogger logger : mListLogger) {
                logger.send(listEvent, listener);
            }
        }
    }

    @Override
    public void onSessionStart() {
        // Callbacks after stop() are ignored, because stop() clears the loggers.
        if (!mListLogger.isEmpty()) {
            for (ISNLogger logger : mListLogger) {
                logger.onSessionChange(true);
            }

            // The session id and time base are stored before sendSessionEvent, so the start event
            // is created after they are in place. Wall time and elapsed time are captured
            // together.
            SNLogGlobalPrams.getInstance().sessionId = SNSessionMonitor.getInstance().getSessionId();
            SNLogGlobalPrams.getInstance().baseTimestamp = System.currentTimeMillis();
            SNLogGlobalPrams.getInstance().baseElapsedRealtime = SystemClock.elapsedRealtime();

            sendSessionEvent(true);
        }
    }

    @Override
    public void onSessionEnd() {
        if (!mListLogger.isEmpty()) {
            // Mirrors the start order: the end event is sent while the loggers still treat the
            // session as open.
            sendSessionEvent(false);
            for (ISNLogger logger : mListLogger) {
                logger.onSessionChange(false);
            }
        }
    }

    private void sendSessionEvent(boolean isSessionStart) {
        // Both session events use "sys" as their category and as their event method.
        String eventName = isSessionStart ? "_SessionStart" : "_SessionEnd";
        SIMACommonEvent event = new SIMACommonEvent(eventName, "sys");
        event.setEventMethod("sys");

        SNLogManagerCore.getInstance().sendtoAll(event);
    }
}
