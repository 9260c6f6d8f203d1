/*
 * Shares one local backend server per test JVM and starts the SDK the way an app would, pointed at
 * that server. server() starts the server lazily on a free port, startSdk passes that port as the
 * host option, and awaitReceived and await poll the server's record of received events until a
 * condition holds or 20 seconds pass.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/**
 * The stubs/ backend on 127.0.0.1, one per test JVM, and the start as an app makes it.
 */
public final class StubBackend {
    public static final String APP_ID = "app1";
    public static final String APP_SECRET = "secret1";
    /**
     * Created on the first server() call and never stopped, so every test in the JVM shares it and
     * its received list.
     */
    private static StubServer server;

    private StubBackend() { }

    /**
     * Synchronized so that tests starting together create only one server; port 0 lets the system
     * pick a free port.
     */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(0, APP_ID, APP_SECRET, Path.of("stubs/server/config.json"));
            server.start();
        }
        return server;
    }

    /**
     * The app, with the version that its manifest would give, starts the SDK.
     */
    public static void startSdk(String appSecret, String billing) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the version name that the SDK reads from the package info, as the manifest would.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.3";
        Bundle options = new Bundle();
        options.putString("host", "http://127.0.0.1:" + server().port());
        options.putString("billing", billing);
        MRGService.start(app, APP_ID, appSecret, options);
    }

    /**
     * Waits until the server has printed count lines whose path starts with path.
     */
    public static List<String> awaitReceived(String path, int count) throws Exception {
        // Each server line is the request path, a space, then the element's JSON. For example,
        // path /events/probe/ matches lines beginning "/api/app1/events/probe/ ", and only the
        // text after that is returned. The server field is read directly, so startSdk or server()
        // must run first.
        final String prefix = "/api/" + APP_ID + path + " ";
        await(() -> server.received().stream().filter(line -> line.startsWith(prefix)).count() >= count);
        return server.received().stream().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length())).collect(Collectors.toList());
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 50 ms and fails the test once 20 seconds pass; an exception thrown by the
        // condition ends the wait by propagating.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }
}
