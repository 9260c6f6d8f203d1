/*
 * Resolves a Huawei device identifier by trying the OAID from HMS ads services first and falling
 * back to the ODID from OdidFetcher. A value from either source is accepted only if it is
 * non-empty and differs from the NONE marker. The first non-null result is cached in the instance
 * and returned on later calls. A null result is not cached, so the next call tries again.
 */
package ru.pelraro.mrgservice.internal.identifier.huawei;

import android.content.Context;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class HuaweiAdvertisingIdClient implements AdvertisingIdClient {
    private static final String TAG = HuaweiAdvertisingIdClient.class.getSimpleName();
    private static final String NONE = "00000000-0000-0000-0000-000000000000";
    private final OdidFetcher odidFetcher = new OdidFetcher();

    private Info info = null;

    private Info retrieveOaid(Context context) {
        MRGSLog.function();
        Info info = null;

        String id = null;
        boolean isLimitAdTrackingEnabled = false;

        // Throwable is caught rather than Exception, so an Error such as a missing HMS class only
        // leads to the ODID fallback.
        try {
            com.huawei.hms.ads.identifier.AdvertisingIdClient.Info oaidInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = oaidInfo.getId();
            isLimitAdTrackingEnabled = oaidInfo.isLimitAdTrackingEnabled();
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo oaid failed: " + e);
        }

        if (MRGSStringUtils.isNotEmpty(id) && !NONE.equals(id)) {
            info = new InfoImpl(id, isLimitAdTrackingEnabled);
        } else {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo oaid is null");
        }

        return info;
    }

    private Info retrieveOdid(Context context) {
        MRGSLog.function();
        Info info = null;

        String odid = odidFetcher.fetchOdidSync(context);
        if (MRGSStringUtils.isNotEmpty(odid) && !NONE.equals(odid)) {
            // The ODID carries no tracking-limit flag, so false is reported.
            info = new InfoImpl(odid, false);
        } else {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo odid is null");
        }

        return info;
    }

    @Override
    public synchronized Info getAdvertisingIdInfo(Context context) throws Exception {
        if (info != null) {
            return info;
        }

        Info info = retrieveOaid(context);
        if (info == null) {
            // OdidFetcher caches a failure as NONE, so on a retry after a null result only the
            // OAID query is repeated.
            info = retrieveOdid(context);
        }

        return (this.info = info);
    }

    public static final class InfoImpl implements Info {
        private final String advertisingId;
        private final boolean isLimitAdTrackingEnabled;

        private InfoImpl(String id, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = id;
            this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
        }

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "InfoImpl{advertisingId='" + advertisingId + "', isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled + '}';
        }
    }
}
