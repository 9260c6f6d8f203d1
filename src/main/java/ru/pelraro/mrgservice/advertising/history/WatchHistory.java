/*
 * Converts a list of history items into the map sent as watch history. Rollers and other campaigns
 * go into two separate arrays with different field names.
 */
package ru.pelraro.mrgservice.advertising.history;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSMap;

@SuppressWarnings("WeakerAccess")
public class WatchHistory {

    private static final String J_CAMPAIGNS = "campaigns";
    private static final String J_ROLLERS = "rollers";
    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";
    private static final String J_VIEW_TIME = "view_time";
    private static final String J_ROLLER_ID = "roller_id";

    private List<AdvertHistoryItem> items;

    private WatchHistory(List<AdvertHistoryItem> items) {
        this.items = items;
    }

    /**
     * Returns null for an empty list, so callers must treat null as "no history" instead of
     * getting an object with empty arrays.
     */
    public static WatchHistory from(List<AdvertHistoryItem> advertHistoryItemList) {
        if (advertHistoryItemList.isEmpty()) {
            return null;
        }
        return new WatchHistory(advertHistoryItemList);
    }

    public MRGSMap toMRGSMap() {
        List<MRGSMap> campaigns = new ArrayList<>();
        List<MRGSMap> rollers = new ArrayList<>();

        for (AdvertHistoryItem item : items) {
            MRGSMap mrgsMap = new MRGSMap();
            // Every non-roller item is written as campaign_id, lower-cased campaign_type and
            // view_time; for example, VIDEO with id "42" gives {campaign_id:"42",
            // campaign_type:"video", view_time:t}.
            if (item.campaignType != AdvertHistoryItem.CampaignType.ROLLER) {
                mrgsMap.put(J_CAMPAIGN_ID, item.campaignId);
                mrgsMap.put(J_CAMPAIGN_TYPE, item.campaignType.name().toLowerCase());
                mrgsMap.put(J_VIEW_TIME, item.viewTimeSeconds);
                campaigns.add(mrgsMap);
            } else {
                // Roller entries use roller_id in place of campaign_id and carry no type field.
                mrgsMap.put(J_ROLLER_ID, item.campaignId);
                mrgsMap.put(J_VIEW_TIME, item.viewTimeSeconds);
                rollers.add(mrgsMap);
            }
        }

        MRGSMap watchHistoryMap = new MRGSMap();
        // Both keys are always present, holding an empty list when there are no items of that
        // kind.
        watchHistoryMap.put(J_CAMPAIGNS, campaigns);
        watchHistoryMap.put(J_ROLLERS, rollers);
        return watchHistoryMap;
    }

}
