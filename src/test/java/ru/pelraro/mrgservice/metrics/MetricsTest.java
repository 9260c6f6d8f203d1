/*
 * Checks that metric events reach the backend's metrics endpoint with device and app fields added,
 * and that MetricEventStorage keeps events across a new instance until readAndClear empties it.
 */
package ru.pelraro.mrgservice.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Test
    public void fiveMetricsAreSentEnriched() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");

        for (int i = 0; i < 5; i++) {
            // A null value given to putOpt is expected to leave the key out, which is checked
            // below through the absent "skipped".
            MetricsCenter.getInstance().addEvent(new MetricEvent.Builder().putOpt("metricId", i).putOpt("skipped", null).build());
        }

        // Waits for all five events, then inspects only the first.
        List<String> received = StubBackend.awaitReceived("/metrics", 5);
        JSONObject metric = new JSONObject(received.get(0));
        for (String key : new String[] {"metricId", "deviceId", "idfa", "appVersion", "country", "language"}) {
            assertTrue(key + " in " + metric, metric.has(key));
        }
        assertTrue(!metric.has("skipped"));
    }

    @Test
    public void storedMetricsSurviveARestart() throws Exception {
        new MetricEventStorage(RuntimeEnvironment.getApplication())
                .addEvent(new MetricEvent.Builder().putOpt("metricId", 7).build());

        // A new storage over the same application sees the event written by the first one, as
        // after a restart.
        MetricEventStorage restarted = new MetricEventStorage(RuntimeEnvironment.getApplication());
        assertEquals(1, restarted.getCount());
        assertEquals(7, restarted.readAndClear().get(0).toJson().getInt("metricId"));
        assertEquals(0, restarted.getCount());
    }
}
