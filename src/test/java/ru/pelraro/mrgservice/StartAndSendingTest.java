/*
 * Runs the SDK under Robolectric against the local backend that StubBackend starts, and checks the
 * request path end to end. StubBackend.startSdk starts MRGService, TransferManager.serviceApi()
 * queues a request, the backend records its body, and the answer reaches the delegate registered
 * for that action. Recorder collects those delegate callbacks while the test thread polls with
 * StubBackend.await. The tests also check that a failing request is not retried within a second,
 * how query strings become request maps, and that requests left when an offline activity pauses
 * are stored encoded and then sent after it resumes.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RequestStorage;

import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;
import ru.pelraro.mrgservice.utils.TransferUtils;

@RunWith(RobolectricTestRunner.class)
public class StartAndSendingTest {

    /**
     * Keeps the load data of each finished upload and the info text of each failed one, in call
     * order. CopyOnWriteArrayList lets callbacks add entries while the test thread reads them.
     */
    static final class Recorder implements MRGSTransferManager.MRGSTransferManagerDelegate {
        final List<String> finished = new CopyOnWriteArrayList<>();
        final List<String> failed = new CopyOnWriteArrayList<>();

        @Override
        public void uploadFinished(String loadData, MRGSMap sendingParams) {
            finished.add(loadData);
        }

        @Override
        public void uploadFailed(MRGSMap requestData, String info, MRGSMap sendingParams) {
            failed.add(info);
        }
    }

    @Test
    public void queuedRequestGoesWithTokenAndAnswerReachesItsDelegate() throws Exception {
        // The right secret lets the SDK get a token, so the queued event can pass the backend's
        // bearer check.
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        Recorder recorder = new Recorder();
        // The backend names each answer's action after the last segment of the request path, so
        // the answer to /probe/ is expected at the delegate registered as "probe".
        MRGService.instance().registerTransferManagerDelegate("probe", recorder);

        TransferManager.serviceApi().events("/probe/", List.of(new MRGSTrackerEvent("probe", "{\"n\":1}")));

        // The backend records one line per array element, and awaitReceived strips the path
        // prefix, so the single event's JSON comes back unchanged.
        assertEquals(List.of("{\"n\":1}"), StubBackend.awaitReceived("/events/probe/", 1));
        StubBackend.await(() -> !recorder.finished.isEmpty());
        // The load data is the backend's answer, whose response counts the array elements it took,
        // one here.
        assertTrue(recorder.finished.get(0).contains("\"received\":1"));
        // Every backend answer carries a time field, which the test expects the SDK to take as the
        // server time.
        assertTrue(MRGService.instance().getServerTime() > 0);
    }

    @Test
    public void wrongSecretGetsNoTokenAndNoSuccess() throws Exception {
        // With the wrong secret the token request gets 401, so the config request that follows has
        // no usable token and the test expects its failure info to name an IOException.
        StubBackend.startSdk("wrong", "facebook-cloud");
        Recorder recorder = new Recorder();
        MRGService.instance().registerTransferManagerDelegate(MRGSHost.CONFIG_ACTION, recorder);

        TransferManager.serviceApi().config();

        StubBackend.await(() -> !recorder.failed.isEmpty());
        assertTrue(recorder.failed.get(0).startsWith("IOException"));
        assertFalse(recorder.finished.size() > 0);

        // A persistent request that fails waits for the next pass, which comes seconds later.
        Recorder retried = new Recorder();
        MRGService.instance().registerTransferManagerDelegate("retried", retried);
        TransferManager.serviceApi().events("/retried/", List.of(new MRGSTrackerEvent("retried", "{}")));
        StubBackend.await(() -> !retried.failed.isEmpty());
        // If the count is still 1 after this pause, the failure was not retried at once.
        Thread.sleep(1000);
        assertEquals(1, retried.failed.size());
    }

    @Test
    public void queryPairsKeepValuesWithEqualsAndFlagsWithoutThem() {
        // Only the first "=" splits a pair, so sign keeps "a=b"; a bare flag and an empty value
        // both map to "", and the action is taken from the last path segment, config.
        MRGSMap request = TransferUtils.toMRGSMap(new HttpRequest.Builder().url("http://127.0.0.1/api/a/config?sign=a=b&flag&empty=").build());
        assertEquals("config", request.getFromPath("params", "GET", "action"));
        assertEquals("a=b", request.getFromPath("params", "GET", "sign"));
        assertEquals("", request.getFromPath("params", "GET", "flag"));
        assertEquals("", request.getFromPath("params", "GET", "empty"));
    }

    @Test
    public void requestsLeftAtPauseAreStoredEncodedAndSentAfterResume() throws Exception {
        StubBackend.startSdk(StubBackend.APP_SECRET, "facebook-cloud");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline, so the event cannot be sent and
        // stays queued; the original info is kept for restoring later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        TransferManager.serviceApi().events("/queued/", List.of(new MRGSTrackerEvent("queued", "{\"n\":2}")));
        // Pausing the activity is what writes the pending requests to storage, and the test polls
        // until storage holds one.
        activity.pause();

        StubBackend.await(() -> !new RequestStorage().read().isEmpty());
        // The request read back keeps its path, persistence flag, media type and body.
        HttpRequest stored = new RequestStorage().read().get(0);
        assertTrue(stored.url().getPath().endsWith("/events/queued/"));
        assertTrue(stored.persistent());
        assertEquals(MediaType.APPLICATION_FORM, stored.mediaType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        stored.body().writeTo(body);
        // The stored body is the events as a JSON array, here the one event.
        assertEquals("[{\"n\":2}]", body.toString());
        File file = new File(MRGSFileManager.getWritableAppPath() + "request_buf.buf");
        // The raw file must not contain the plain path text, which shows that the stored requests
        // are encoded.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("queued"));

        // Restoring the network and resuming lets the stored request go out, and the backend
        // receives the same body.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.resume();
        assertEquals(List.of("{\"n\":2}"), StubBackend.awaitReceived("/events/queued/", 1));
    }
}
