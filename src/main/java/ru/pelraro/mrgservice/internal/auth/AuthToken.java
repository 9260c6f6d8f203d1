package ru.pelraro.mrgservice.internal.auth;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OAuth answer {"access_token", "expires_in"}, stamped in seconds since boot when it arrived.
 */
public final class AuthToken {
    public final String accessToken;
    public final int expireInSeconds;
    public final int timestamp;

    public AuthToken(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.accessToken = jsonObject.getString("access_token");
        this.expireInSeconds = jsonObject.getInt("expires_in");
        this.timestamp = (int) (SystemClock.elapsedRealtime() / 1000);
    }
}
