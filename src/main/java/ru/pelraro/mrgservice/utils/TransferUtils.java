/*
 * Converts an HTTP request's URL into a nested MRGSMap that holds the last path segment as the
 * action, together with the query parameters.
 */
package ru.pelraro.mrgservice.utils;

import java.net.URL;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.HttpRequest;

public final class TransferUtils {
    private static final String KEY_PARAMS = "params";
    private static final String KEY_ACTION = "action";
    private static final String KEY_GET = "GET";

    private TransferUtils() { }

    private static String retrieveAction(URL url) {
        // Path "/v1/events/" gives "events" because split drops trailing empty strings; a path of
        // "/" or "" gives an empty action.
        String[] split = url.getPath().split("/");
        return split.length > 0 ? split[split.length - 1] : "";
    }

    /**
     * Splits the query on "&", then each pair at its first "="; a pair without "=" gets an empty
     * value.
     */
    private static Map<Object, Object> retrieveQuery(URL url) {
        Map<Object, Object> queryMap = new MRGSMap();
        String query = url.getQuery();
        if (MRGSStringUtils.isNotEmpty(query)) {
            for (String elem : query.split("&")) {
                String[] pair = elem.split("=", 2);
                // Values are kept as written in the URL, without decoding.
                queryMap.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return queryMap;
    }

    public static MRGSMap toMRGSMap(HttpRequest request) {
        MRGSMap paramsMRGSMap = new MRGSMap();
        paramsMRGSMap.put(KEY_ACTION, retrieveAction(request.url()));
        paramsMRGSMap.putAll(retrieveQuery(request.url()));

        MRGSMap requestMRGSMap = new MRGSMap();
        // Result shape: params, then GET, then the action and query pairs.
        requestMRGSMap.put(KEY_PARAMS, new MRGSMap(KEY_GET, paramsMRGSMap));

        return requestMRGSMap;
    }
}
