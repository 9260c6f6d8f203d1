/*
 * Token holder: authorize fetches a token, reset drops it, and the other methods report the token
 * and its state.
 */
package ru.pelraro.mrgservice.internal.auth;

import java.io.IOException;

public interface AuthCenter {
    AuthToken authorize() throws IOException;

    String getAccessToken();

    boolean isAuthorized();

    boolean isSoonExpired();

    void reset();
}
