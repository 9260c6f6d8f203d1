package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;

/**
 * One step of a RestClient call: it may change the request, hand it on with proceed, and look at
 * the response.
 */
public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException;

        int connectTimeoutMillis();

        int readTimeoutMillis();
    }
}
