package com.sina.simasdk.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A SIMA event with a channel and custom attributes.
 */
public class SIMACommonEvent extends SIMABaseEvent {

    private String eventChannel;
    private JSONObject attributes = new JSONObject();

    public SIMACommonEvent(String eventKey, String eventType) {
        super(eventKey, eventType);
    }

    public SIMACommonEvent(JSONObject json) {
        super(json);
        eventChannel = json.optString("channel", null);
        JSONObject attribute = json.optJSONObject("attribute");
        if (attribute != null) {
            attributes = attribute;
        }
    }

    public SIMACommonEvent setEventChannel(String eventChannel) {
        this.eventChannel = eventChannel;
        return this;
    }

    /**
     * Maps and lists become JSON objects and arrays; a null value is kept as JSON null.
     */
    public SIMACommonEvent setCustomAttribute(String key, Object value) {
        try {
            attributes.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Adds every entry of the map to the attributes.
     */
    public SIMACommonEvent setCustomAttributes(HashMap<String, Object> customAttributes) {
        if (customAttributes != null) {
            for (Map.Entry<String, Object> entry : customAttributes.entrySet()) {
                setCustomAttribute(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("channel", eventChannel);
        json.put("attribute", attributes);
        return json;
    }
}
