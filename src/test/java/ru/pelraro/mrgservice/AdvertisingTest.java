/*
 * Feeds campaign-check results straight into MRGService's upload callbacks, with no network, and
 * checks what the advert at index 0 holds after each one. A successful answer stores a campaign. A
 * failure clears it only when the sending params carry cross_promo. An answer with a different
 * response type leaves no campaign.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
    /**
     * Canned successful answer: campaign id c7, of video type.
     */
    private static final String CAMPAIGN = "{\"action\":\"iuas_check_campaign\",\"response\":{\"campaign_id\":\"c7\",\"campaign_type\":\"video\"}}";

    /**
     * The sending params as TransferManager hands them for a campaign check.
     */
    private static MRGSMap campaignCheck(boolean crossPromo) {
        // Shape of params for a campaign check: the GET map names the action, and SENDING_PARAMS
        // carries the request's own fields.
        MRGSMap params = new MRGSMap("GET", new MRGSMap("action", "iuas_check_campaign"));
        MRGSMap sending = new MRGSMap("advertisingid", 0);
        // cross_promo is present only when asked for; the failure path gives different results
        // with and without it.
        if (crossPromo) {
            sending.put("cross_promo", 1);
        }
        params.put("SENDING_PARAMS", sending);
        return params;
    }

    @Test
    public void campaignCheckAnswersAndErrorsReachTheAdvert() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        MRGSAdvertImpl advert = MRGSAdvertisingModule.getInstance().getAdvertising(0);

        MRGService.instance().uploadFinished(CAMPAIGN, campaignCheck(true));
        MRGSAdvertisingCampaign campaign = advert.getCampaign();
        assertEquals("c7", campaign.getId());
        assertEquals(MRGSAdvertisingCampaign.ContentType.VIDEO, campaign.getType());

        // A failure without cross_promo keeps the stored campaign as it is.
        MRGService.instance().uploadFailed(null, "timeout", campaignCheck(false));
        assertEquals(campaign, advert.getCampaign());

        // The same failure with cross_promo clears the campaign.
        MRGService.instance().uploadFailed(null, "timeout", campaignCheck(true));
        assertNull(advert.getCampaign());

        MRGService.instance().uploadFinished(CAMPAIGN, campaignCheck(true));
        // After a campaign is stored again, a roller-type answer leaves the advert with none.
        MRGService.instance().uploadFinished("{\"response_type\":\"roller\",\"response\":{}}", campaignCheck(true));
        assertNull(advert.getCampaign());
    }
}
