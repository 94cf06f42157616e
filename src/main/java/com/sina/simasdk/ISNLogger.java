package com.sina.simasdk;

import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;

import java.util.List;

/**
 * A logger that SNLogManagerCore hands every event to. SIMALogger is the built-in one; others are
 * added with SNLogManager.addLogger.
 */
public interface ISNLogger {

    /**
     * Called once, when the logger is added.
     */
    void init();

    String getName();

    void send(SNBaseEvent event);

    void send(List<SNBaseEvent> eventList);

    /**
     * A logger that takes the listener tells it whether the batch reached its server; the cache
     * managers then delete the batch's rows or count a failed try.
     */
    void send(List<SNBaseEvent> eventList, SIMAUploadTask.OnSIMAUploadListener listener);

    /**
     * @param inSession true when a session starts, false when it ends
     */
    void onSessionChange(boolean inSession);
}
