/*
 * Obtains and tracks an OAuth client-credentials token. authorize posts the app id, secret and
 * grant type as a form body to the host's OAuth URL, sending it synchronously through its own
 * RestClient, and stores the parsed AuthToken. isAuthorized and isSoonExpired compare the token's
 * timestamp plus its lifetime with the current SystemClock.elapsedRealtime in seconds, and reset
 * discards the token.
 */
package ru.pelraro.mrgservice.internal.auth;

import android.os.SystemClock;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RestClient;

public class AuthCenterImpl implements AuthCenter {
	/**
	 * 300 seconds, the remaining lifetime at or below which isSoonExpired reports true.
	 */
	private static final int LESS_THAN_5_MINUTES = 60 * 5;
	
	private static final String PARAM_CLIENT_ID = "client_id";
	private static final String PARAM_CLIENT_SECRET = "client_secret";
	private static final String PARAM_GRANT_TYPE = "grant_type";

	private static final String GRANT_TYPE_DEFAULT = "client_credentials";
	
    private final RestClient client = new RestClient();
    
    private final String appId;
    private final String appSecret;
    
    private final MRGSHost host;

    private AuthToken authToken = null;

    public AuthCenterImpl(String appId, String appSecret, MRGSHost host) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    @Override
    public AuthToken authorize() throws IOException {
        final MRGSMap params = new MRGSMap();
        params.put(PARAM_CLIENT_ID, appId);
        params.put(PARAM_CLIENT_SECRET, appSecret);
        params.put(PARAM_GRANT_TYPE, GRANT_TYPE_DEFAULT);

        String bodyString = MRGS.formatForHTTP(params, null);
		final HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_FORM, bodyString);
        final HttpRequest request = new HttpRequest.Builder()
            .url(host.getOauth())
            .post(body)
            .build();

        // If execute throws, authToken keeps its previous value because the assignment below is
        // never reached.
        HttpResponse response = client.newCall(request).execute();
        try {
            // A body that AuthToken can't parse is rethrown as an IOException, and the old token
            // stays in place.
            authToken = new AuthToken(response.body());
            return authToken;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
}

    @Override
    public String getAccessToken() {
        return authToken != null ? authToken.accessToken : null;
    }

    @Override
    public boolean isAuthorized() {
    	if (authToken == null) {
    		return false;
    	}
    	
    	// Example: timestamp 1000 and expireInSeconds 3600 at now 4000 leave 600 seconds, so the
    	// token is authorized and not soon expired. At 4400 there are 200 left and both checks are
    	// true, and at 4700 there are -100 and it is no longer authorized.
    	final int currentTimestampInSeconds = (int) (SystemClock.elapsedRealtime() / 1000);
        final int aliveTokenTimeLeft = authToken.timestamp + authToken.expireInSeconds - currentTimestampInSeconds;  
        // Exactly zero seconds left still counts as authorized.
        return aliveTokenTimeLeft >= 0;
    }

    @Override
    public boolean isSoonExpired() {
    	if (authToken == null) {
    		// A missing token counts as expiring, while isAuthorized reports false for the same
    		// state.
    		return true;
    	}
    	
    	final int currentTimestampInSeconds = (int) (SystemClock.elapsedRealtime() / 1000);
        final int aliveTokenTimeLeft = authToken.timestamp + authToken.expireInSeconds - currentTimestampInSeconds;
        return aliveTokenTimeLeft <= LESS_THAN_5_MINUTES;
    }

    @Override
    public void reset() {
        // Afterwards getAccessToken returns null, isAuthorized returns false and isSoonExpired
        // returns true until authorize succeeds again.
        authToken = null;
    }
}
