/*
 * Routes the results of cross-promo transfer requests to registered advert objects. init stores
 * this instance as the static singleton and registers it as the transfer delegate for two request
 * types. Adverts are kept in a list and addressed by their index. On each finished or failed
 * upload, only results whose sending parameters carry a cross_promo entry are handled. The advert
 * is picked by the advertisingid index in those parameters, falling back to the first one, and it
 * gets either the response map or a loading error.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

/**
 * @hide
 */
class MRGSAdvertisingModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Adverts in registration order; an advert's position here is the id returned by
     * addAdvertising and later matched against advertisingid.
     */
    private final ArrayList<MRGSAdvertImpl> _mrgsAdverts = new ArrayList<MRGSAdvertImpl>();

    /**
     * Set by init and null before it, which is exactly what isInitialized reports.
     */
    private static MRGSAdvertisingModule self;

    static MRGSAdvertisingModule getInstance() {
        return self;
    }

    /**
     * A result counts as cross-promo only when getFromPath finds a non-null value under
     * SENDING_PARAMS / cross_promo; null params never count.
     */
    private boolean isCrossPromoRequest(MRGSMap params) {
        if (params == null) {
            return false;
        }

        Object crossPromo = params.getFromPath("SENDING_PARAMS", "cross_promo");
        return crossPromo != null;
    }

    static boolean isInitialized() {
        return self != null;
    }

    /**
     * Returns the new advert's position, e.g. the third advert added gets 2.
     */
    int addAdvertising(MRGSAdvertImpl advertising) {
        _mrgsAdverts.add(advertising);
        return _mrgsAdverts.size() - 1;
    }

    MRGSAdvertImpl getAdvertising(int index) {
        return _mrgsAdverts.get(index);
    }

    int getAdvertisingCount() {
        return _mrgsAdverts.size();
    }

    @Override
    public String getBuild() {
        return MRGSAdvertisingVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getName() {
        return "MRGSAdvertisingModule";
    }

    @Override
    public String getVersion() {
        return MRGSAdvertisingVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(MRGService mrgService, Bundle savedInstanceState, Bundle settings) {
        // Stored before the rest of setup, so isInitialized is true from this point on.
        self = this;

        MRGSIntegrationCheck.getInstance().advertisingEnabled();
        MRGSAdvertisingFactory.createMRGSAdvertising(false);

        // Both request types report back through uploadFinished and uploadFailed of this module.
        mrgService.registerTransferManagerDelegate("iuas_check_campaign", this);
        mrgService.registerTransferManagerDelegate("iuas_test_campaign", this);
        return true;
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void uploadFailed(MRGSMap requestData, String info, MRGSMap sendingParams) {
        // Results of other requests are ignored entirely, neither logged nor forwarded.
        if (!isCrossPromoRequest(sendingParams)) {
            return;
        }

        MRGSLog.error("MRGSAdvertisingModule: " + info);

        // With no adverts registered, the error is only logged.
        if(_mrgsAdverts.size() > 0) {
            MRGSAdvertImpl mrgsAdvert = _mrgsAdverts.get(0);

            // An Integer advertisingid below the list size selects that advert; any other value,
            // or an index past the end, keeps the first advert.
            Object sendingParam = sendingParams.getFromPath("SENDING_PARAMS", "advertisingid");
            if (sendingParam instanceof Integer) {
                int advIndex = (Integer) sendingParam;
                if (advIndex < _mrgsAdverts.size()) {
                    mrgsAdvert = _mrgsAdverts.get(advIndex);
                }
            }

            if(mrgsAdvert != null) {
                mrgsAdvert.onLoadingError();
            }
        }
    }

    @Override
    public void uploadFinished(String loadData, MRGSMap sendingParams) {
        if (!isCrossPromoRequest(sendingParams)) {
            return;
        }
        // Unparseable data and a map without a response key are both turned into uploadFailed
        // calls, which log them and notify the advert.
        MRGSMap response = MRGSJson.mapWithString(loadData);
        if (response == null) {
            uploadFailed(null, "invalid loadData: " + (loadData == null ? "null" : loadData), sendingParams);
            return;
        } else if (!response.containsKey("response")) {
            uploadFailed(response, "response is null", sendingParams);
            return;
        }
        if(_mrgsAdverts.size() > 0) {
            MRGSAdvertImpl mrgsAdvert = _mrgsAdverts.get(0);
            Object sendingParam = sendingParams.getFromPath("SENDING_PARAMS", "advertisingid");
            if (sendingParam instanceof Integer) {
                int advIndex = (Integer) sendingParam;
                if (advIndex < _mrgsAdverts.size()) {
                    mrgsAdvert = _mrgsAdverts.get(advIndex);
                }
            }

            // A roller response_type is reported as a failure instead of being processed;
            // otherwise only a response value that is itself a map reaches the advert, and
            // anything else is dropped without notice.
            boolean isRoller = response.containsKey("response_type") && "roller".equals(response.get("response_type"));
            if (isRoller) {
                uploadFailed(response, "roller not supported anymore", sendingParams);
            } else if (response.get("response") instanceof MRGSMap) {
                mrgsAdvert.processContentCheck((MRGSMap)response.get("response"));
            }
        }
    }
}
