package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives ExampleActivity on Robolectric, the Android host here, until the stub server's log
 * (system property example.serverLog) shows the two events and the metric.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The version that the app's manifest would give.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";

        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        Thread.sleep(1000);
        // Going to the background sends what the tracker and the metrics hold.
        activity.pause();

        Path serverLog = Path.of(System.getProperty("example.serverLog"));
        long end = System.currentTimeMillis() + 30000;
        while (Files.readAllLines(serverLog).stream().filter(line -> line.startsWith("/api/")).count() < 3
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }
}
