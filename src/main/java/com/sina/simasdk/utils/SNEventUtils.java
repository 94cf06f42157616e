package com.sina.simasdk.utils;

import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;

import org.json.JSONObject;

/**
 * Carries an event through the content column of the SIMA tables, and through the recorder
 * files, as one line of JSON.
 */
public class SNEventUtils {

    /**
     * @return the event's JSON, or null for an event that is not a SIMA event
     */
    public static String toJson(SNBaseEvent event) {
        if (event instanceof SIMABaseEvent) {
            try {
                return ((SIMABaseEvent) event).toJSONObject().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Every SIMA event comes back as a SIMACommonEvent. Null or broken JSON gives null.
     */
    public static SNBaseEvent fromJson(String json) {
        if (json == null) return null;
        try {
            return new SIMACommonEvent(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
