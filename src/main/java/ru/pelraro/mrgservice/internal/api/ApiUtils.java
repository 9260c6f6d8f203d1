/*
 * Turns an HttpRequest into a JSON object and back. The object holds the url, the method name, the
 * headers as an ordered array of name and value objects, and the persistent flag. The body content
 * and its media type are added only when there is a body. fromJson reads exactly the keys toJson
 * writes, so the two methods must change together.
 */
package ru.pelraro.mrgservice.internal.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.utils.MRGSPair;

/**
 * A request as JSON and back, with everything that sending it needs.
 */
final class ApiUtils {
    private static final String J_URL = "url";
    private static final String J_METHOD = "method";
    private static final String J_HEADERS = "headers";
    private static final String J_NAME = "name";
    private static final String J_VALUE = "value";
    private static final String J_BODY = "body";
    private static final String J_MEDIA_TYPE = "mediaType";
    private static final String J_PERSISTENT = "persistent";

    private ApiUtils() { }

    static JSONObject toJson(HttpRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(J_URL, request.url().toString());
        json.put(J_METHOD, request.method().name());
        JSONArray headers = new JSONArray();
        for (MRGSPair<String, String> header : request.headers()) {
            // An array keeps the header order and any repeated names, which a JSON object keyed by
            // name would merge.
            headers.put(new JSONObject().put(J_NAME, header.first).put(J_VALUE, header.second));
        }
        json.put(J_HEADERS, headers);
        if (request.body() != null) {
            // The body and its media type are written together, because fromJson checks only for
            // the body key before reading both.
            json.put(J_BODY, request.body().content);
            json.put(J_MEDIA_TYPE, request.mediaType().name());
        }
        json.put(J_PERSISTENT, request.persistent());
        return json;
    }

    /**
     * A missing url, method, persistent or headers key makes the get calls throw JSONException. A
     * method or media type name that is not an enum constant makes valueOf throw
     * IllegalArgumentException.
     */
    static HttpRequest fromJson(JSONObject json) throws JSONException {
        HttpRequest.Body body = json.has(J_BODY)
                ? HttpRequest.Body.create(MediaType.valueOf(json.getString(J_MEDIA_TYPE)), json.getString(J_BODY))
                : null;
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(json.getString(J_URL))
                .method(HttpRequest.Method.valueOf(json.getString(J_METHOD)), body)
                .persistent(json.getBoolean(J_PERSISTENT));
        // toJson always writes this array, even when it is empty, so fromJson can require it.
        JSONArray headers = json.getJSONArray(J_HEADERS);
        for (int i = 0; i < headers.length(); i++) {
            JSONObject header = headers.getJSONObject(i);
            builder.addHeader(header.getString(J_NAME), header.getString(J_VALUE));
        }
        return builder.build();
    }
}
