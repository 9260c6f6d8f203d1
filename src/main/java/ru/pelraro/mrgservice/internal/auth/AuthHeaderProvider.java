package ru.pelraro.mrgservice.internal.auth;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.Interceptor;

/**
 * Sends each request with a bearer token, getting a new one when there is none or it expires
 * soon; a 401 answer drops the token so the next request authorizes again.
 */
public final class AuthHeaderProvider implements Interceptor {
    private static final int HTTP_UNAUTHORIZED = 401;

    private final AuthCenter authCenter;

    public AuthHeaderProvider(AuthCenter authCenter) {
        this.authCenter = authCenter;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        final String accessToken;
        synchronized (authCenter) {
            if (!authCenter.isAuthorized() || authCenter.isSoonExpired()) {
                authCenter.authorize();
            }
            accessToken = authCenter.getAccessToken();
        }

        final HttpRequest request = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();
        final HttpResponse response = chain.proceed(request);
        if (response.code() == HTTP_UNAUTHORIZED) {
            authCenter.reset();
        }
        return response;
    }
}
