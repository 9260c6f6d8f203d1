/*
 * Freezes a metric's JSON as text when it is built, so later changes to the builder's object do
 * not reach an event already built. toJson parses that text anew on each call, so a caller may
 * change the object it gets back. newBuilder parses it into a fresh Builder, which is how a copy
 * with extra keys is made.
 */
package ru.pelraro.mrgservice.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

/**
 * An immutable metric, made with its Builder, e.g.
 * new MetricEvent.Builder().putOpt("metricId", 12).putOpt("value", 1).build().
 */
public final class MetricEvent {
    private final String json;

    MetricEvent(JSONObject json) {
        // Stored as text, not as the object, so the event holds no reference to the builder's
        // JSONObject.
        this.json = json.toString();
    }

    public JSONObject toJson() throws JSONException {
        // A new object on every call, so each caller can change it freely.
        return new JSONObject(json);
    }

    public Builder newBuilder() {
        try {
            return new Builder(toJson());
        } catch (JSONException e) {
            // Turns the checked parse exception into an unchecked one, so newBuilder declares
            // nothing.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // The class name is followed directly by the JSON text, with no separator.
        return "MetricEvent" + json;
    }

    public static final class Builder {
        private final JSONObject json;

        public Builder() {
            this(new JSONObject());
        }

        private Builder(JSONObject json) {
            this.json = json;
        }

        /**
         * A null key or value is skipped.
         */
        public Builder putOpt(String key, Object value) {
            try {
                // A key already present is replaced. A value JSONObject rejects, such as a NaN
                // double, is logged and the builder keeps going without it.
                json.putOpt(key, value);
            } catch (JSONException e) {
                MRGSLog.error("MetricEvent skip key: " + key + " cause: " + e);
            }
            return this;
        }

        public MetricEvent build() {
            // The builder stays usable after build, and each build freezes whatever it holds at
            // that moment.
            return new MetricEvent(json);
        }
    }
}
