/*
 * Runs the whole example in onCreate, so each creation of the activity repeats it.
 * MRGService.start goes first because it stores the app context, ids and host that the later calls
 * depend on. The config listener is added before updateConfig so that it is in place when the
 * answer arrives.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.metrics.MetricsCenter;
import ru.pelraro.mrgservice.tracker.MRGSTracker;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;

/**
 * What an app does: it starts the SDK against the stub backend, asks for its config, tracks two
 * events and adds a metric.
 */
public class ExampleActivity extends Activity {
    /**
     * Passed as the "host" option and read by MRGService.start into MRGSHost, so every request URL
     * is built under this base.
     */
    static final String HOST = "http://127.0.0.1:18080";
    static final String APP_ID = "example-app";
    static final String APP_SECRET = "example-secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = new Bundle();
        options.putString("host", HOST);
        // Passed in the same settings bundle that MRGService.start hands to
        // MRGSAdvertisingIdClient.init.
        options.putString("billing", "facebook-cloud");
        MRGService.start(this, APP_ID, APP_SECRET, options);

        MRGSRemoteConfig.getInstance().addOnUpdateConfigListener(
                config -> System.out.println("The config listener got: " + config.getOriginalJson()));
        // Sends the request whose answer comes back to the remote config's delegate under the
        // "config" action.
        MRGSRemoteConfig.getInstance().updateConfig();

        MRGSTracker.trackEvent(new MRGSTrackerEvent("level", "{\"level\":1,\"result\":\"won\"}"));
        // Same event name as the line above, with a different JSON payload.
        MRGSTracker.trackEvent(new MRGSTrackerEvent("level", "{\"level\":2,\"result\":\"lost\"}"));
        // Builds the metric with metricId 101 and value 1.
        MetricsCenter.getInstance().addEvent(new MetricEvent.Builder().putOpt("metricId", 101).putOpt("value", 1).build());
    }
}
