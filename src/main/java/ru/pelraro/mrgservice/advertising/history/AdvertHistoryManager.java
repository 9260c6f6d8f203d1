/*
 * Keeps a process-wide, in-memory history of viewed adverts, split into rollers and other
 * campaigns and keyed by campaign id. The history is persisted through a HistoryStorage. On
 * construction it loads the stored items and drops expired ones. Each save stamps the item with
 * the current time, prunes expired entries and rewrites the whole list to storage. Entries expire
 * seven days after their view time.
 */
package ru.pelraro.mrgservice.advertising.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.utils.optional.Supplier;

public class AdvertHistoryManager {

    /**
     * 7 days in seconds, 604800, compared with view times taken from the same time supplier.
     */
    static final long ADVERT_HISTORY_STORE_TIME =
            TimeUnit.DAYS.toSeconds(7);

    private static AdvertHistoryManager instance;
    private final Map<String, AdvertHistoryItem> showedRollers = new HashMap<>();
    private final Map<String, AdvertHistoryItem> showedCampaigns = new HashMap<>();
    private final HistoryStorage<List<AdvertHistoryItem>> storage;
    private final Supplier<Integer> currentTimeProvider;

    /**
     * Takes storage and the clock as parameters so both can be swapped in tests. The order
     * matters: restore must fill the maps before they are pruned.
     */
    AdvertHistoryManager(HistoryStorage<List<AdvertHistoryItem>> storage, Supplier<Integer> currentTimeProvider) {
        this.storage = storage;
        this.currentTimeProvider = currentTimeProvider;
        restore();
        removeOutdatedHistoryItems();
    }

    private static AdvertHistoryManager create() {
        HistoryStorage<List<AdvertHistoryItem>> storage = new AdvertHistoryStorage(MRGService.getAppContext());
        Supplier<Integer> currentTimeProvider = new CurrentTimeProvider();
        return new AdvertHistoryManager(storage, currentTimeProvider);
    }

    /**
     * Lazily builds the single instance with the app context and server-aware clock. The null
     * check is repeated inside the lock so that two threads racing past the first check still
     * create only one manager.
     */
    public static AdvertHistoryManager getInstance() {
        AdvertHistoryManager advertHistoryManager = instance;
        if (advertHistoryManager == null) {
            synchronized (AdvertHistoryManager.class) {
                advertHistoryManager = instance;
                if (advertHistoryManager == null) {
                    advertHistoryManager = create();
                    instance = advertHistoryManager;
                }
            }
        }
        return advertHistoryManager;
    }

    /**
     * An item expires when viewTime + 604800 <= now; for example, an item viewed at 1000 is
     * removed once now reaches 605800, exactly at the boundary.
     */
    private void removeOutdatedHistoryItems() {
        long now = currentTimeProvider.get();

        // Iterates over a copy of the values because removing from the HashMap while iterating its
        // own view would throw ConcurrentModificationException.
        for (AdvertHistoryItem advertHistoryItem : new ArrayList<>(showedRollers.values())) {
            if (advertHistoryItem.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= now) {
                showedRollers.remove(advertHistoryItem.campaignId);
            }
        }

        for (AdvertHistoryItem historyItem : new ArrayList<>(showedCampaigns.values())) {
            if (historyItem.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= now) {
                showedCampaigns.remove(historyItem.campaignId);
            }
        }
    }

    private void restore() {
        List<AdvertHistoryItem> advertHistoryItems = storage.read();
        for (AdvertHistoryItem advertHistoryItem : advertHistoryItems) {
            // ROLLER items go to showedRollers and every other type to showedCampaigns. If stored
            // items repeat an id, the later one in the list overwrites the earlier.
            if (advertHistoryItem.campaignType != AdvertHistoryItem.CampaignType.ROLLER) {
                showedCampaigns.put(advertHistoryItem.campaignId, advertHistoryItem);
            } else {
                showedRollers.put(advertHistoryItem.campaignId, advertHistoryItem);
            }
        }
    }

    private void saveCampaign(String campaignId, AdvertHistoryItem.CampaignType campaignType) {
        AdvertHistoryItem historyItem = AdvertHistoryItem.create(campaignId, campaignType,
                currentTimeProvider.get());
        // Replaces any earlier entry for the same id, so only the newest view time is kept per
        // campaign.
        showedCampaigns.remove(campaignId);
        showedCampaigns.put(campaignId, historyItem);
        // Writes the full pruned history, not just the new item, so storage always mirrors the
        // maps. The caller already holds the lock, and getShowedAdverts re-enters it.
        storage.write(getShowedAdverts());
    }

    /**
     * Prunes on every call, then returns a new list with campaigns first and rollers after, so
     * callers can change the result without touching the maps.
     */
    public synchronized List<AdvertHistoryItem> getShowedAdverts() {
        removeOutdatedHistoryItems();
        ArrayList<AdvertHistoryItem> historyItems = new ArrayList<>(showedCampaigns.values());
        historyItems.addAll(showedRollers.values());
        return historyItems;
    }

    public synchronized void saveCampaign(MRGSAdvertisingCampaign campaign) {
        // Only ContentType.STATIC maps to STATIC; any other content type is recorded as VIDEO.
        AdvertHistoryItem.CampaignType campaignType = campaign.getType() == MRGSAdvertisingCampaign.ContentType.STATIC
                ? AdvertHistoryItem.CampaignType.STATIC : AdvertHistoryItem.CampaignType.VIDEO;
        saveCampaign(campaign.getId(), campaignType);
    }
}
