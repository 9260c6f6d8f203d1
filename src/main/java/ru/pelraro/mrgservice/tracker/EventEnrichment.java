/*
 * Fills a tracker event with shared device, user, app and session fields, then passes it on. The
 * device ID arrives through the getOpenUDID callback and every other field is read inside that
 * callback, so the consumer sees the event only after the callback runs, and not at all if it
 * never runs.
 */
package ru.pelraro.mrgservice.tracker;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

final class EventEnrichment {
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_MRGS_SDK_VERSION = "mrgsSDKVersion";
    private static final String KEY_SESSION_ID = "sessionId";
    /**
     * Follow-up work belongs in the consumer, not after enrich returns, because at that point the
     * event may not yet carry these fields.
     */
    public static void enrich(final MRGSTrackerEvent event, final Consumer<MRGSTrackerEvent> consumer) {
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String deviceId) {
                event.putParam(KEY_DEVICE_ID, deviceId);
                event.putParam(KEY_SESSION_ID, MRGS.getSessionId());
                event.putParam(KEY_USER_ID, MRGSUsers.instance().getCurrentUserId());
                event.putParam(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId());
                event.putParam(KEY_IDFA, MRGSDevice.instance().getAdvertisingId());
                event.putParam(KEY_COUNTRY, MRGSDevice.instance().getCountry());
                event.putParam(KEY_LANGUAGE, MRGSDevice.instance().getLanguage());
                event.putParam(KEY_APP_VERSION, MRGSApplication.instance().getApplicationVersion());
                event.putParam(KEY_APP_BUILD, MRGSApplication.instance().getApplicationBuild());
                // The event time is taken when the callback runs, not when the event was handed to
                // enrich.
                event.putParam(KEY_EVENT_TIME, MRGS.timeUnix());
                event.putParam(KEY_SYSTEM_VERSION, MRGSDevice.instance().getSystemVersion());
                event.putParam(KEY_MRGS_SDK_VERSION, "4.10.0:11327");
                // The same event instance is passed on, now carrying the added parameters.
                consumer.accept(event);
            }
        });
    }
}
