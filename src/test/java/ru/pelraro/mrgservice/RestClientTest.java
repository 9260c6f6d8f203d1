/*
 * Runs RestClient against real sockets. AuthHeaderProvider is run against the stub backend and a
 * second stub server that never issued the token. RetryRequestInterceptor is run in front of a
 * step that always throws. A server cuts off a chunked body partway. Each test builds its own
 * client, so only the interceptors added there take part.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.internal.api.RetryRequestInterceptor;
import ru.pelraro.mrgservice.internal.auth.AuthCenterImpl;
import ru.pelraro.mrgservice.internal.auth.AuthHeaderProvider;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Test
    public void aRejectedTokenIsDroppedAndTheNextCallAuthorizesAgain() throws Exception {
        // The host points at the stub backend's port, and AuthCenterImpl authorizes against it.
        MRGSHost host = new MRGSHost("http://127.0.0.1:" + StubBackend.server().port());
        AuthCenterImpl auth = new AuthCenterImpl(StubBackend.APP_ID, StubBackend.APP_SECRET, host);
        // No retry step, so each execute sends exactly once.
        RestClient client = new RestClient.Builder().addInterceptor(new AuthHeaderProvider(auth)).build();
        // No token is held yet, so this call authorizes first and then posts config, answered with
        // 200.
        assertEquals(200, client.newCall(new HttpRequest.Builder().url(host.getConfig(StubBackend.APP_ID)).post().build()).execute().code());
        String firstToken = auth.getAccessToken();

        // Another server, which never issued that token.
        StubServer other = new StubServer(0, StubBackend.APP_ID, StubBackend.APP_SECRET, Path.of("stubs/server/config.json"));
        // Created with port 0, so the OS picks a free port, which port() reports.
        other.start();
        HttpRequest elsewhere = new HttpRequest.Builder().url(new MRGSHost("http://127.0.0.1:" + other.port()).getConfig(StubBackend.APP_ID)).post().build();
        // The other server rejects the token with 401, and AuthHeaderProvider resets the token, so
        // none is held.
        assertEquals(401, client.newCall(elsewhere).execute().code());
        assertNull(auth.getAccessToken());

        // With no token held, this call authorizes again against the first host. Its code is not
        // checked; the test looks only at the new token.
        client.newCall(elsewhere).execute();
        assertNotEquals(firstToken, auth.getAccessToken());
        other.stop();
    }

    @Test
    public void anIOExceptionIsTriedThreeTimesThenThrown() {
        AtomicInteger attempts = new AtomicInteger();
        // Retry runs first, then the throwing step, so CallServerInterceptor is never reached.
        RestClient client = new RestClient.Builder()
                .addInterceptor(new RetryRequestInterceptor())
                .addInterceptor(chain -> {
                    // Counts every time the retry step proceeds.
                    attempts.incrementAndGet();
                    throw new IOException("refused");
                })
                .build();
        try {
            // Port 9 is never contacted, because the throwing step comes before the step that
            // sends.
            client.newCall(new HttpRequest.Builder().url("http://127.0.0.1:9/").build()).execute();
            fail();
        } catch (IOException e) {
            // The last exception is the one that comes out of execute.
            assertEquals("refused", e.getMessage());
        }
        // 3 matches MAX_ATTEMPTS: one send and two retries.
        assertEquals(3, attempts.get());
    }

    @Test
    public void aBodyCutOffMidwayIsAnIOExceptionNotAnAnswer() throws Exception {
        // Port 0 picks any free port; the backlog is 1, on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request's header lines up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) { }
                    // The chunk size 64 is hex for 100 bytes, but only 7 are sent before the
                    // socket closes at the end of the try.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n{\"cut\":".getBytes());
                } catch (IOException ignored) { }
            }).start();
            HttpRequest request = new HttpRequest.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/").build();
            // A default client has only CallServerInterceptor; a short chunk must end as an
            // IOException, not as a response with a partial body.
            assertThrows(IOException.class, () -> new RestClient().newCall(request).execute());
        }
    }
}
