/*
 * Static helpers for tracker events: endpoint normalization, measuring an event's serialized size,
 * copying non-null parameters into a map from a JSON string or another map, and splitting events
 * into byte-limited chunks. Parse and per-event sizing failures are logged and the input skipped.
 * getEventSize is the exception: it lets JSONException reach its caller.
 */
package ru.pelraro.mrgservice.tracker;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class TrackerUtils {
    /**
     * "events" becomes "/events/", "/a" becomes "/a/", and "/a/" comes back unchanged; null or
     * empty input is returned as is.
     */
    public static String fixEndpoint(String endpoint) {
        if (MRGSStringUtils.isEmpty(endpoint)) {
            return endpoint;
        }
        String fixedEndpoint = endpoint;

        // Forcibly add the leading slash
        if (!endpoint.startsWith("/")) {
            fixedEndpoint = "/" + endpoint;
        }

        // Forcibly add the trailing slash
        if (!endpoint.endsWith("/")) {
            fixedEndpoint += "/";
        }

        return fixedEndpoint;
    }

    public static int getEventSize(MRGSTrackerEvent element) throws JSONException {
        Charset charset = Charset.forName("utf-8");
        // Counts UTF-8 bytes of the JSON text, so a multibyte character adds several bytes.
        return element.toJson().toString().getBytes(charset).length;
    }

    public static void optParam(Map<String, Object> params, String key, Object value) {
        // A null key or value is skipped, so it never removes or overwrites an entry already in
        // params.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public static void optParams(Map<String, Object> params, String jsonString) {
        if (MRGSStringUtils.isEmpty(jsonString)) {
            return;
        }
        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject(jsonString);
        } catch (JSONException e) {
            MRGSLog.error(Tracker.TAG + " optParams, failed: " + e);
        }

        if (jsonParams == null) {
            return;
        }

        Iterator<String> keysIterator = jsonParams.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            try {
                // A JSON null comes back as JSONObject.NULL, which is non-null and therefore
                // copied.
                Object keyValue = jsonParams.get(key);
                optParam(params, key, keyValue);
            } catch (JSONException e) {
                MRGSLog.error(Tracker.TAG + " optParams, skip key: " + key + " cause: " + e);
            }
        }
    }

    public static void optParams(Map<String, Object> params, Map<String, Object> src) {
        if (src == null || src.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Object>> entrySet = src.entrySet();
        for (Map.Entry<String, Object> elem : entrySet) {
            optParam(params, elem.getKey(), elem.getValue());
        }
    }

    /**
     * Divide {@code MRGSTrackerEvent} list to list of list of {@code MRGSTrackerEvent}'s by sum of event's bytes
     * @param eventsList is list of {@code MRGSTrackerEvent}'s which need separate by size
     * @param byteLimit is the maximum size events list in bytes
     * @return separate list of {@code MRGSTrackerEvent}
     */
    public static List<List<MRGSTrackerEvent>> separateEventsByBytes(List<MRGSTrackerEvent> eventsList, int byteLimit) {
        List<List<MRGSTrackerEvent>> eventListContainer = new ArrayList<>();
        List<MRGSTrackerEvent> currentBody = new ArrayList<>();
        // The first chunk exists up front, so an empty input yields one empty chunk.
        eventListContainer.add(currentBody);
        int currentSize = 0;
        for (MRGSTrackerEvent elem : eventsList) {
            try {
                int elemSize = TrackerUtils.getEventSize(elem);
                // The running byte sum plus the count of events already in the chunk must stay
                // within byteLimit. Otherwise the event opens a new chunk whose size starts at its
                // own bytes.
                if (currentBody.size() + (currentSize += elemSize) > byteLimit) {
                    currentBody = new ArrayList<>();
                    eventListContainer.add(currentBody);
                    currentSize = elemSize;
                }
                currentBody.add(elem);
            } catch (Throwable t) {
                MRGSLog.vp(Tracker.TAG + " sendSafety, separate event by limit exception: " + t);
            }
        }
        return eventListContainer;
    }
}
