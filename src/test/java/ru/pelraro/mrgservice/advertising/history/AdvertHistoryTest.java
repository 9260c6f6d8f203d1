/*
 * Checks that advert history outlives new manager instances over one storage and expires after
 * seven days, using an injected clock that the test moves by hand. It also checks that
 * WatchHistory turns history items into a map with separate campaigns and rollers lists.
 */
package ru.pelraro.mrgservice.advertising.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;

@RunWith(RobolectricTestRunner.class)
public class AdvertHistoryTest {

    @Test
    public void shownCampaignsAreKeptForSevenDays() {
        AdvertHistoryStorage storage = new AdvertHistoryStorage(RuntimeEnvironment.getApplication());
        // The clock is in seconds and is read through now::get, so the test decides what time each
        // manager sees.
        AtomicInteger now = new AtomicInteger(1000);
        new AdvertHistoryManager(storage, now::get)
                .saveCampaign(new MRGSAdvertisingCampaign(new MRGSMap("campaign_id", "c1")));

        // One second short of seven days (604800 s) after the save, the item is still kept; one
        // more second removes it.
        now.set(1000 + 7 * 24 * 3600 - 1);
        List<AdvertHistoryItem> restored = new AdvertHistoryManager(storage, now::get).getShowedAdverts();
        assertEquals(1, restored.size());
        assertEquals("c1", restored.get(0).campaignId);
        // A campaign built from only a campaign_id is recorded as STATIC.
        assertEquals(AdvertHistoryItem.CampaignType.STATIC, restored.get(0).campaignType);

        now.incrementAndGet();
        assertTrue(new AdvertHistoryManager(storage, now::get).getShowedAdverts().isEmpty());
    }

    @Test
    public void watchHistoryListsCampaignsAndRollersApart() {
        MRGSMap history = WatchHistory.from(List.of(
                AdvertHistoryItem.create("c1", AdvertHistoryItem.CampaignType.VIDEO, 5),
                AdvertHistoryItem.create("r1", AdvertHistoryItem.CampaignType.ROLLER, 6))).toMRGSMap();

        // Both sides are parsed from JSON, so key order does not matter; campaign items carry
        // their type, while roller items carry only an id and a view time.
        assertEquals(MRGSJson.mapWithString("{\"campaigns\":[{\"campaign_id\":\"c1\",\"campaign_type\":\"video\",\"view_time\":5}],"
                + "\"rollers\":[{\"roller_id\":\"r1\",\"view_time\":6}]}"), MRGSJson.mapWithString(history.asJsonString()));
    }
}
