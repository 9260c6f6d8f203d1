/*
 * Picks one advertising-id backend from an options bundle and exposes it through static calls.
 * init validates the bundle, maps its "billing" value to a Huawei, Facebook-cloud or Google client
 * and keeps that client in a static singleton; getAdvertisingIdInfo forwards every lookup to it.
 * init must have succeeded before any lookup, because the lookup reads the singleton directly.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.facebook.FacebookCloudAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.google.GoogleAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.huawei.HuaweiAdvertisingIdClient;

public class MRGSAdvertisingIdClient {
    private static final String TAG = MRGSAdvertisingIdClient.class.getSimpleName();
    private static MRGSAdvertisingIdClient instance;
    private final AdvertisingIdClient advertisingIdClient;

    private MRGSAdvertisingIdClient(AdvertisingIdClient advertisingIdClient) {
        this.advertisingIdClient = advertisingIdClient;
    }

    /**
     * Logs the reason and returns false for a null bundle, an empty bundle or one with no
     * "billing" key; a key that is present but holds null still passes.
     */
    private static boolean checkOptions(Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return false;
        }

        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return false;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
            return false;
        }

        return true;
    }

    /**
     * Any value other than the two exact matches, including null, falls back to the Google client.
     */
    private static AdvertisingIdClient createInstance(String billing) {
        if ("huawei".equals(billing)) {
            return new HuaweiAdvertisingIdClient();
        } else if ("facebook-cloud".equals(billing)) {
            return new FacebookCloudAdvertisingIdClient();
        } else {
            return new GoogleAdvertisingIdClient();
        }
    }

    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        return instance.advertisingIdClient.getAdvertisingIdInfo(context);
    }

    /**
     * A rejected bundle leaves any earlier singleton in place, while a later valid call replaces
     * it.
     */
    public static void init(Bundle options) {
        MRGSLog.function();
        if (checkOptions(options)) {
            AdvertisingIdClient client = createInstance((String) options.get("billing"));
            instance = new MRGSAdvertisingIdClient(client);
        }
    }
}
