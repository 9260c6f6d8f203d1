/*
 * Holds one record of an advert view: campaign id, campaign type and view time in seconds. It
 * converts to and from an MRGSMap under fixed keys, so a record written by toMRGSMap can be read
 * back by fromMRGSMap with the same fields.
 */
package ru.pelraro.mrgservice.advertising.history;

import ru.pelraro.mrgservice.MRGSMap;

public class AdvertHistoryItem {

    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_VIEW_TIME = "view_time";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";

    /**
     * Package-private fields, read directly by the history manager and the watch-history builder
     * in this package.
     */
    final String campaignId;
    final CampaignType campaignType;
    final int viewTimeSeconds;

    private AdvertHistoryItem(String campaignId,
                              CampaignType campaignType,
                              int viewTimeSeconds) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTimeSeconds = viewTimeSeconds;
    }

    public static AdvertHistoryItem create(String campaignId,
                                           CampaignType campaignType,
                                           int viewTimeSeconds) {
        return new AdvertHistoryItem(campaignId, campaignType, viewTimeSeconds);
    }

    public static AdvertHistoryItem fromMRGSMap(MRGSMap mrgsMap) {
        // Looks up each key with a fallback value, "-1" for the id and 0 for the view time.
        String campaignId = (String) mrgsMap.get(J_CAMPAIGN_ID, "-1");
        int viewTime = (Integer) mrgsMap.get(J_VIEW_TIME, 0);
        // An empty or unknown type name keeps STATIC; the name must match an enum constant
        // exactly, so "ROLLER" matches but "roller" does not.
        CampaignType campaignType = CampaignType.STATIC;
        String typeName = (String) mrgsMap.get(J_CAMPAIGN_TYPE, "");
        for (CampaignType type : CampaignType.values()) {
            if (type.name().equals(typeName)) {
                campaignType = type;
                break;
            }
        }
        return create(campaignId, campaignType, viewTime);
    }

    public MRGSMap toMRGSMap() {
        MRGSMap mrgsMap = new MRGSMap();
        mrgsMap.put(J_CAMPAIGN_ID, campaignId);
        // Stores the upper-case constant name, which is the form the loop in fromMRGSMap matches.
        mrgsMap.put(J_CAMPAIGN_TYPE, campaignType.name());
        mrgsMap.put(J_VIEW_TIME, viewTimeSeconds);
        return mrgsMap;
    }

    public enum CampaignType {
        STATIC, ROLLER, VIDEO
    }
}
