package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSLog;

/**
 * Sends the request again after an IOException, up to MAX_ATTEMPTS in all; the last exception is
 * thrown on.
 */
public final class RetryRequestInterceptor implements Interceptor {
    private static final int MAX_ATTEMPTS = 3;

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        IOException last = null;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                MRGSLog.vp("RetryRequestInterceptor attempt " + attempt + " failed: " + e.getMessage());
                last = e;
            }
        }
        throw last;
    }
}
