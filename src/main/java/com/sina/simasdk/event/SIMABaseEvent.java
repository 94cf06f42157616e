package com.sina.simasdk.event;

import android.os.SystemClock;

import com.sina.simasdk.core.SNLogGlobalPrams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SIMA event: key, type, method and source, stamped with the time, session id and uid of the
 * moment it was made. logid and ext (the failure count) come from its table row and are not part
 * of its JSON.
 */
public abstract class SIMABaseEvent extends SNBaseEvent implements SIMAEventConst {

    private String eventKey;
    private String eventType;
    private String eventMethod;
    private String eventSrc;
    private long timestamp;
    private String sessionId;
    private String uid;
    private String logid;
    private String ext;

    public SIMABaseEvent(String eventKey, String eventType) {
        SNLogGlobalPrams prams = SNLogGlobalPrams.getInstance();
        this.eventKey = eventKey;
        this.eventType = eventType;
        // Counted from the clock pair taken at session start, so a change of the wall clock
        // within a session does not move the events.
        if (prams.baseTimestamp > 0) {
            timestamp = prams.baseTimestamp + SystemClock.elapsedRealtime() - prams.baseElapsedRealtime;
        } else {
            timestamp = System.currentTimeMillis();
        }
        sessionId = prams.sessionId;
        uid = prams.uid;
    }

    /**
     * Rebuilds an event from the JSON that toJSONObject made.
     */
    public SIMABaseEvent(JSONObject json) {
        eventKey = json.optString("key", null);
        eventType = json.optString("type", null);
        eventMethod = json.optString("method", null);
        eventSrc = json.optString("src", null);
        timestamp = json.optLong("timestamp");
        sessionId = json.optString("session_id", null);
        uid = json.optString("uid", null);
    }

    public SIMABaseEvent setEventMethod(String eventMethod) {
        this.eventMethod = eventMethod;
        return this;
    }

    public SIMABaseEvent setEventSrc(String eventSrc) {
        this.eventSrc = eventSrc;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", eventKey);
        json.put("type", eventType);
        json.put("method", eventMethod);
        json.put("src", eventSrc);
        json.put("timestamp", timestamp);
        json.put("session_id", sessionId);
        json.put("uid", uid);
        return json;
    }
}
