/*
 * Checks the tracker end to end and its batching. The first test writes a MyGames user file,
 * tracks events while holding the Tracker lock, and waits for an ID callback. It then pauses an
 * activity so the tracker sends what it holds to the local backend, and checks the added fields.
 * The second test measures event sizes and checks how separateEventsByBytes splits events under a
 * byte limit.
 */
package ru.pelraro.mrgservice.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.StubBackend;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUser;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void trackedEventsReachTheirEndpointEnriched() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        // The MyGames user file, encoded as the MyGames login leaves it.
        Parcel parcel = Parcel.obtain();
        // The parceled user is encoded with MRGS.encode and written as mygames.user.dat under the
        // auth path; the sent events are then expected to carry its id as mygamesUserId.
        new MyGamesUser("mg-42").writeToParcel(parcel, 0);
        byte[] userKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        MRGSFileManager.writeFile(MRGS.encode(parcel.marshall(), userKey), MRGSFileManager.getAuthPath() + "mygames.user.dat");

        // An event with an empty name is expected to be dropped before enrichment, so it never
        // gets a deviceId.
        MRGSTrackerEvent noEndpoint = new MRGSTrackerEvent("", "{\"level\":3}");
        CountDownLatch enriched = new CountDownLatch(1);
        // Buffering takes the events' lock alone, so it goes on while another thread holds the tracker.
        synchronized (Tracker.getInstance()) {
            // A map and a JSON string both become event bodies, and both "level" and "/level/" are
            // expected to reach /events/level/.
            MRGSTracker.trackEvent(new MRGSTrackerEvent("level", Collections.singletonMap("level", (Object) 1)));
            MRGSTracker.trackEvent(new MRGSTrackerEvent("/level/", "{\"level\":2}"));
            MRGSTracker.trackEvent(noEndpoint);
            // Ids are handed out in the order asked, so this one comes after the events' enrichment.
            MRGSDevice.instance().getOpenUDID(id -> enriched.countDown());
            // Waits up to 20 seconds while still holding the lock, which succeeds only if
            // buffering and enrichment do not need that lock.
            assertTrue(enriched.await(20, TimeUnit.SECONDS));
        }
        assertFalse("dropped before enrichment", noEndpoint.toJson().has("deviceId"));
        // The app goes to the background, which sends what the tracker holds.
        Robolectric.buildActivity(Activity.class).setup().pause();

        List<String> received = StubBackend.awaitReceived("/events/level/", 2);
        List<Object> levels = new ArrayList<>();
        for (String line : received) {
            JSONObject event = new JSONObject(line);
            levels.add(event.get("level"));
            for (String key : new String[] {"deviceId", "sessionId", "idfa", "appVersion", "eventTime", "mrgsSDKVersion"}) {
                assertTrue(key + " in " + line, event.has(key));
            }
            // Every sent event is expected to carry this fixed SDK version string.
            assertEquals("4.10.0:11327", event.get("mrgsSDKVersion"));
            assertEquals("mg-42", event.get("mygamesUserId"));
            // idfa must equal the advertising id the device reports at the time of the check.
            assertEquals(MRGSDevice.instance().getAdvertisingId(), event.get("idfa"));
        }
        // Order is kept: the map event comes first, then the string event.
        assertEquals(List.of(1, 2), levels);
    }

    @Test
    public void eventsAreSplitIntoBodiesAtTheByteLimit() throws Exception {
        // The size is expected to be the JSON text length. The 8 characters of {"k":""} plus 52 x
        // give 60, and plus 42 x give 50.
        MRGSTrackerEvent sixty = new MRGSTrackerEvent("e", "{\"k\":\"" + "x".repeat(52) + "\"}");
        MRGSTrackerEvent fifty = new MRGSTrackerEvent("e", "{\"k\":\"" + "x".repeat(42) + "\"}");
        assertEquals(60, TrackerUtils.getEventSize(sixty));
        assertEquals(50, TrackerUtils.getEventSize(fifty));

        // With a limit of 100, 60 + 50 = 110 is over the limit, so sixty stands alone. The test
        // also expects the two fifty events, totalling exactly 100, to go into separate bodies.
        List<List<MRGSTrackerEvent>> bodies = new Tracker().separateEventsByBytes(List.of(sixty, fifty, fifty), 100);

        assertEquals(List.of(List.of(sixty), List.of(fifty)), bodies.subList(0, 2));
        assertEquals(List.of(fifty), bodies.get(2));
    }
}
