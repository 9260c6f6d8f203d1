package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

/**
 * A map with the lookups that parsed JSON answers need.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
    }

    public MRGSMap(Object key, Object value) {
        put(key, value);
    }

    /**
     * Returns defaultValue when the key is absent or maps to null.
     */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Walks nested maps, e.g. getFromPath("GET", "action"); null when any step is missing or not a map.
     */
    public Object getFromPath(Object... keys) {
        Object current = this;
        for (Object key : keys) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public String asJsonString() {
        return MRGSJson.stringWithMap(this);
    }
}
