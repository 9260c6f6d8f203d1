/*
 * Adapts the advertising-id lookup from Google Play services to the library's own interface.
 */
package ru.pelraro.mrgservice.internal.identifier.google;

import android.content.Context;

import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;

public class GoogleAdvertisingIdClient implements AdvertisingIdClient {
    @Override
    public Info getAdvertisingIdInfo(Context context) throws Exception {
        return new GoogleInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context));
    }

    /**
     * Both getters delegate to the wrapped Play services result.
     */
    public static final class GoogleInfo implements AdvertisingIdClient.Info {
        private com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info;

        private GoogleInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info) {
            this.info = info;
        }

        @Override
        public String getId() {
            return info.getId();
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }

        @Override
        public String toString() {
            return "GoogleInfo{info=" + info + '}';
        }
    }

}
