package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSMap;

/**
 * A checked campaign, read from the answer's campaign_id and campaign_type ("static" or "video").
 */
public class MRGSAdvertisingCampaign {
    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";

    public enum ContentType {
        STATIC, VIDEO
    }

    private final String id;
    private final ContentType type;

    /**
     * Any type other than "video" is STATIC.
     */
    public MRGSAdvertisingCampaign(MRGSMap campaign) {
        Object id = campaign.get(J_CAMPAIGN_ID);
        this.id = id != null ? id.toString() : null;
        this.type = "video".equals(campaign.get(J_CAMPAIGN_TYPE)) ? ContentType.VIDEO : ContentType.STATIC;
    }

    public String getId() {
        return id;
    }

    public ContentType getType() {
        return type;
    }
}
