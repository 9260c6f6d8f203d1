/*
 * Supplies an advertising id that is made up locally rather than fetched from a platform service.
 * The first lookup reads a stored id from user defaults; if none exists, it generates a random
 * UUID and saves it, so the same id survives restarts. The resulting Info is cached in the
 * instance and reused on later calls.
 */
package ru.pelraro.mrgservice.internal.identifier.facebook;

import android.content.Context;

import java.util.UUID;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;

public class FacebookCloudAdvertisingIdClient implements AdvertisingIdClient {
    private static final String KEY_ID = "fbid";
    private AdvertisingIdClient.Info info;

    private String getFbId() {
        String fbid = MRGS.getUserDefaults(KEY_ID, null);
        if (fbid == null) {
            fbid = UUID.randomUUID().toString();
            MRGS.setUserDefaults(KEY_ID, fbid);
        }

        return fbid;
    }

    @Override
    public AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        // The null check runs again under the lock, so only one caller builds and caches the Info.
        if (info == null) {
            synchronized (this) {
                if (info == null) {
                    info = new InfoImpl(getFbId());
                }
            }
        }

        return info;
    }

    public static final class InfoImpl implements AdvertisingIdClient.Info {
        private final String id;
        /**
         * Always false for this client, whatever the device setting.
         */
        private final boolean isLimitAdTrackingEnabled = false;

        private InfoImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "FacebookCloudInfoImpl{id='" + id + "', isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled + '}';
        }
    }
}
