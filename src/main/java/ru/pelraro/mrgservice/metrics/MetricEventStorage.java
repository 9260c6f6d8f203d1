/*
 * Keeps pending metrics as a single JSON array string under one key. Every method parses the whole
 * array, so cost grows with the number stored. addEvent appends and writes the array back.
 * readAndClear removes the key before it returns the events, so events it has handed out are gone
 * from storage whatever happens to them next. The methods lock this instance, which keeps
 * addEvent's read and write together for threads that share it.
 */
package ru.pelraro.mrgservice.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

/**
 * Metrics waiting to be sent, kept as one JSON array in the app's SharedPreferences so they
 * survive a restart.
 */
final class MetricEventStorage {
    private static final String PREF_NAME = "mrgs.metrics";
    private static final String KEY_EVENTS = "events";

    private final SharedPreferences preferences;

    MetricEventStorage(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    synchronized void addEvent(MetricEvent event) {
        JSONArray events = read();
        try {
            // toJson parses the event's text again; if that fails, the event is logged and not
            // stored, and the stored array is left untouched.
            events.put(event.toJson());
        } catch (JSONException e) {
            MRGSLog.error("MetricEventStorage addEvent failed: " + e);
            return;
        }
        // commit writes before returning, so the caller waits for the disk; its success flag is
        // not checked.
        preferences.edit().putString(KEY_EVENTS, events.toString()).commit();
    }

    synchronized List<MetricEvent> readAndClear() {
        JSONArray events = read();
        // Removed before the list is built, so a later call gets only events added after this one.
        preferences.edit().remove(KEY_EVENTS).commit();
        List<MetricEvent> result = new ArrayList<>(events.length());
        for (int i = 0; i < events.length(); i++) {
            // optJSONObject gives null for entries that are not objects; those are skipped, so the
            // list can be shorter than the stored array.
            JSONObject event = events.optJSONObject(i);
            if (event != null) {
                result.add(new MetricEvent(event));
            }
        }
        return result;
    }

    synchronized int getCount() {
        // Parses the whole stored array just to count it.
        return read().length();
    }

    /**
     * An empty array when nothing is stored or the stored text does not parse.
     */
    private JSONArray read() {
        try {
            // With nothing stored, the "[]" default parses to an empty array.
            return new JSONArray(preferences.getString(KEY_EVENTS, "[]"));
        } catch (JSONException e) {
            MRGSLog.error("MetricEventStorage read failed: " + e);
            return new JSONArray();
        }
    }
}
