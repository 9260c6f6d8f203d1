/*
 * Contract each platform client fulfils: an advertising id plus its tracking-limit flag.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

public interface AdvertisingIdClient {
    interface Info {
        String getId();
        boolean isLimitAdTrackingEnabled();
    }

    Info getAdvertisingIdInfo(Context context) throws Exception;
}
