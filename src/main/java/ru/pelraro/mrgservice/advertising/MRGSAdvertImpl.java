package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;

/**
 * One advert: holds the campaign that the last campaign check returned, until a loading error.
 */
public class MRGSAdvertImpl {
    private volatile MRGSAdvertisingCampaign campaign;

    public MRGSAdvertImpl() {
    }

    /**
     * The loaded campaign, or null.
     */
    public MRGSAdvertisingCampaign getCampaign() {
        return campaign;
    }

    public void processContentCheck(MRGSMap response) {
        campaign = new MRGSAdvertisingCampaign(response);
        MRGSLog.vp("MRGSAdvert loaded campaign " + campaign.getId() + " " + campaign.getType());
    }

    public void onLoadingError() {
        campaign = null;
        MRGSLog.vp("MRGSAdvert loading error, no campaign");
    }
}
