/*
 * Stand-in for the device's Huawei HMS ads identifier service, which no registry here serves. It
 * compiles with the library and is not shipped in it. The OAID is the system property hms.oaid
 * (hms.oaid.limit for the limit flag); without it the call fails as on a device without HMS.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = System.getProperty("hms.oaid");
        if (id == null) {
            throw new IOException("HMS ads identifier service not available");
        }
        return new Info(id, Boolean.getBoolean("hms.oaid.limit"));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
