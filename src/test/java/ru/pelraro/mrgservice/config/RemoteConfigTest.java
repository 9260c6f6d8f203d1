/*
 * Checks that MRGSRemoteConfig passes the config from the local backend's answer to its update
 * listeners, and that an answer without a response field changes nothing.
 */
package ru.pelraro.mrgservice.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void updateConfigGivesTheServersConfigToListeners() throws Exception {
        MRGSRemoteConfig remoteConfig = MRGSRemoteConfig.getInstance();
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        List<MRGSConfig> updates = new CopyOnWriteArrayList<>();
        remoteConfig.addOnUpdateConfigListener(updates::add);

        remoteConfig.updateConfig();

        StubBackend.await(() -> !updates.isEmpty());
        MRGSConfig config = updates.get(0);
        // These values come from the config file that the backend wraps in its answer's response
        // field.
        assertEquals("com.example.game", config.getBundleId());
        assertEquals(1600000000, config.getGdprDate());
        assertEquals(3, config.getPlatformNum());
        assertTrue(config.isTestProject());
        assertTrue(config.shouldUseLocaleForMyGames());
        assertTrue(remoteConfig.hasConfig());

        // An answer without "response" reaches no listener and keeps the config.
        ((RemoteConfigImpl) remoteConfig).uploadFinished("{\"action\":\"config\"}", null);
        assertEquals(1, updates.size());
        assertSame(config, remoteConfig.getConfig());
    }
}
