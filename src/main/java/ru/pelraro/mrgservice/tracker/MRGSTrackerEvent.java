package ru.pelraro.mrgservice.tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for the tracker's endpoint; null keys and values are left out of its params.
 */
public final class MRGSTrackerEvent {
    final String endpoint;
    private final Map<String, Object> params = new HashMap<>();

    public MRGSTrackerEvent(String endpoint, Map<String, Object> params) {
        this.endpoint = endpoint;
        TrackerUtils.optParams(this.params, params);
    }

    /**
     * The params as a JSON object text; text that does not parse gives no params.
     */
    public MRGSTrackerEvent(String endpoint, String jsonParams) {
        this.endpoint = endpoint;
        TrackerUtils.optParams(this.params, jsonParams);
    }

    public synchronized void putParam(String key, Object value) {
        TrackerUtils.optParam(params, key, value);
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            json.put(param.getKey(), param.getValue());
        }
        return json;
    }

    @Override
    public synchronized String toString() {
        return "MRGSTrackerEvent{endpoint='" + endpoint + "', params=" + params + '}';
    }
}
