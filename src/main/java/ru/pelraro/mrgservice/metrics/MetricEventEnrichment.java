/*
 * Adds device, user, locale and app fields to a metric event before it is stored. The device id
 * arrives through an asynchronous callback, so the other fields are read when that callback fires,
 * and the enriched copy goes to the consumer from there instead of being returned.
 */
package ru.pelraro.mrgservice.metrics;

import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

final class MetricEventEnrichment {
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";

    /**
     * Returns at once; the result arrives only through the consumer.
     */
    public static void enrich(final MetricEvent event, final Consumer<MetricEvent> consumer) {
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String udid) {
                // Each field is read at callback time, not when enrich was called. The consumer
                // gets only what build returns, and it runs only if getOpenUDID invokes this
                // callback.
                MetricEvent.Builder builder = event.newBuilder()
                        .putOpt(KEY_DEVICE_ID, udid)
                        .putOpt(KEY_USER_ID, MRGSUsers.instance().getCurrentUserId())
                        .putOpt(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId())
                        .putOpt(KEY_IDFA, MRGSDevice.instance().getAdvertisingId())
                        .putOpt(KEY_COUNTRY, MRGSDevice.instance().getCountry())
                        .putOpt(KEY_LANGUAGE, MRGSDevice.instance().getLanguage())
                        .putOpt(KEY_APP_VERSION, MRGSApplication.instance().getApplicationVersion())
                        .putOpt(KEY_APP_BUILD, MRGSApplication.instance().getApplicationBuild());

                consumer.accept(builder.build());
            }
        });
    }

}
