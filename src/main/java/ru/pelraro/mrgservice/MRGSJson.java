package ru.pelraro.mrgservice;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to and from MRGSMap and MRGSList; nested objects and arrays become MRGSMap and MRGSList.
 */
public final class MRGSJson {
    private MRGSJson() { }

    /**
     * Null when the text is null or not a JSON object.
     */
    public static MRGSMap mapWithString(String json) {
        try {
            return json == null ? null : toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the text is null or not a JSON array.
     */
    public static MRGSList listWithString(String json) {
        try {
            return json == null ? null : toList(new JSONArray(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String stringWithList(List<?> list) {
        return new JSONArray(list).toString();
    }

    static String stringWithMap(Map<?, ?> map) {
        return new JSONObject(map).toString();
    }

    private static MRGSMap toMap(JSONObject object) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static MRGSList toList(JSONArray array) throws JSONException {
        MRGSList list = new MRGSList(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
