/*
 * Checks where the advertising id comes from for each billing option. With facebook-cloud, the id
 * is non-null and stays the same across calls and across a fresh init. With huawei, the id comes
 * from the hms.oaid system property, then hms.odid, then nothing. Google billing gives null on
 * this host. A last check is that no MyGames user id exists without its file.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.internal.identifier.MRGSAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;

@RunWith(RobolectricTestRunner.class)
public class IdentifiersTest {

    private static String advertisingIdWith(String billing) throws Exception {
        // The billing option goes in a Bundle, and init picks the id source from it.
        Bundle options = new Bundle();
        options.putString("billing", billing);
        MRGSAdvertisingIdClient.init(options);
        // Play services refuse the main thread, so ids are read in the background as the SDK does.
        return Executors.newSingleThreadExecutor().submit(() -> MRGSDevice.instance().getAdvertisingId()).get();
    }

    @Test
    public void facebookCloudIdStaysAcrossCallsAndRestarts() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        // Read on the test thread; the later reads run on the background thread.
        String id = MRGSDevice.instance().getAdvertisingId();

        assertNotNull(id);
        assertEquals(id, MRGSDevice.instance().getAdvertisingId());
        // A fresh init with the same billing still returns the first id.
        assertEquals(id, advertisingIdWith("facebook-cloud"));
    }

    @Test
    public void huaweiIdIsTheOaidElseTheOdidElseNone() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "huawei");
        // Both properties are set so that the first check shows the OAID wins.
        System.setProperty("hms.oaid", "oaid-1");
        System.setProperty("hms.odid", "odid-1");
        assertEquals("oaid-1", MRGSDevice.instance().getAdvertisingId());

        // With the OAID gone, the ODID is used.
        System.clearProperty("hms.oaid");
        assertEquals("odid-1", advertisingIdWith("huawei"));

        System.clearProperty("hms.odid");
        // With neither property set, there is no id.
        assertNull(advertisingIdWith("huawei"));
        // Any other billing asks Google Play services, which this host does not have.
        assertNull(advertisingIdWith("google"));
    }

    @Test
    public void noMyGamesUserWithoutItsFile() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        // A fresh SDK start has written no user file, so the lookup gives null.
        assertNull(MyGamesUtils.retrieveUserId());
    }
}
