package com.sina.simasdk.event;

import com.sina.simasdk.core.SNLogManagerCore;

/**
 * Base of every event the SDK carries.
 */
public abstract class SNBaseEvent {

    /**
     * Stores the event in the instant table and hands it to every logger.
     */
    public void sendtoAll() {
        SNLogManagerCore.getInstance().sendtoAll(this);
    }
}
