/*
 * Serves an HTTP backend on the loopback address with four worker threads, each request going
 * through handle, which checks the path (404), then POST (405), then a bearer token for everything
 * but /oauth/token (401), and answers 500 on any exception. The token route reads form-encoded
 * client credentials and issues a random token that tokens keeps with its nanoTime expiry. The
 * config route wraps the file's JSON object in action, time and response. The metrics and events
 * routes take a JSON array, and each element is compacted by Json, printed and added to received
 * after the path and a space.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in replacement of the SDK's backend for local runs and tests; it is NOT the real service.
 * Issues client-credentials tokens, serves a JSON config file read from disk and prints every event it receives.
 * Usage: {@code java stubs/server/backend/StubServer.java PORT APP_ID APP_SECRET CONFIG_JSON_FILE}
 */
public class StubServer {
    private static final long TOKEN_TTL_SECONDS = 3600;

    private final int requestedPort;
    private final String appId;
    private final String appSecret;
    private final Path configFile;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>(); // token -> expiry in System.nanoTime()
    private final List<String> received = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, String appId, String appSecret, Path configFile) {
        this.requestedPort = port;
        this.appId = appId;
        this.appSecret = appSecret;
        this.configFile = configFile;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: StubServer PORT APP_ID APP_SECRET CONFIG_JSON_FILE");
            System.exit(2);
        }
        StubServer stub = new StubServer(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
        stub.start();
        System.out.println("StubServer listening on 127.0.0.1:" + stub.port());
        System.out.flush();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> received() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String api = "/api/" + appId + "/";
            String rest = path.startsWith(api) ? path.substring(api.length()) : "";
            boolean token = path.equals("/oauth/token");
            boolean config = rest.equals("config") || rest.equals("config/");
            boolean events = rest.equals("metrics") || rest.equals("metrics/")
                    || (rest.startsWith("events/") && !rest.substring(7).replace("/", "").isEmpty());
            if (!token && !config && !events) {
                send(ex, 404, error("not found"));
            } else if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, error("method not allowed"));
            } else if (token) {
                issueToken(ex, body(ex));
            } else if (!authorized(ex)) {
                send(ex, 401, error("missing, unknown or expired bearer token"));
            } else if (config) {
                sendConfig(ex);
            } else {
                receiveEvents(ex, path, body(ex));
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void issueToken(HttpExchange ex, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
            }
        } catch (IllegalArgumentException e) {
            form.clear(); // malformed %-escape: treated as bad credentials
        }
        if (!appId.equals(form.get("client_id")) || !appSecret.equals(form.get("client_secret"))
                || !"client_credentials".equals(form.get("grant_type"))) {
            send(ex, 401, error("invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.nanoTime() + TimeUnit.SECONDS.toNanos(TOKEN_TTL_SECONDS));
        send(ex, 200, "{\"access_token\":" + quote(token) + ",\"expires_in\":" + TOKEN_TTL_SECONDS + "}");
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return false;
        Long expiry = tokens.get(header.substring(7).trim());
        return expiry != null && expiry - System.nanoTime() > 0;
    }

    private void sendConfig(HttpExchange ex) throws IOException {
        String text = Files.readString(configFile, UTF_8).trim();
        if (Json.isObject(text)) {
            send(ex, 200, "{\"action\":\"config\",\"time\":" + now() + ",\"response\":" + text + "}");
        } else {
            send(ex, 500, error("config file is not a JSON object: " + configFile));
        }
    }

    private void receiveEvents(HttpExchange ex, String path, String body) throws IOException {
        List<String> elements;
        try {
            elements = Json.splitArray(body);
        } catch (IllegalArgumentException e) {
            send(ex, 400, error("body is not a JSON array: " + e.getMessage()));
            return;
        }
        synchronized (received) {
            for (String element : elements) {
                String line = path + " " + element;
                received.add(line);
                System.out.println(line);
                System.out.flush();
            }
        }
        String[] segments = path.replaceAll("/+$", "").split("/");
        String action = segments[segments.length - 1];
        send(ex, 200, "{\"action\":" + quote(action) + ",\"time\":" + now() + ",\"response\":{\"received\":" + elements.size() + "}}");
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), UTF_8);
    }

    /** The server's time in Unix seconds, which the SDK reads from each answer. */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return sb.append('"').toString();
    }

    /** Small recursive-descent JSON validator; it copies the text it accepts, minus insignificant whitespace. */
    static final class Json {
        private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
        private final String s;
        private final StringBuilder out = new StringBuilder();
        private int i;
        private int depth;

        private Json(String s) {
            this.s = s;
        }

        /** Each element of a top-level JSON array, as compact single-line JSON text. */
        static List<String> splitArray(String text) {
            Json p = new Json(text);
            List<String> elements = new ArrayList<>();
            p.expect('[');
            if (!p.eat(']')) {
                do {
                    int start = p.out.length();
                    p.value();
                    elements.add(p.out.substring(start));
                } while (p.eat(','));
                p.expect(']');
            }
            p.end();
            return elements;
        }

        static boolean isObject(String text) {
            if (!text.startsWith("{")) return false;
            try {
                Json p = new Json(text);
                p.value();
                p.end();
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        private void value() {
            ws();
            char c = i < s.length() ? s.charAt(i) : 0;
            if (c == '{' || c == '[') {
                if (++depth > 500) throw fail("nesting too deep");
                char close = eat('{') ? '}' : eat('[') ? ']' : 0;
                if (!eat(close)) {
                    do {
                        if (close == '}') {
                            ws();
                            string();
                            expect(':');
                        }
                        value();
                    } while (eat(','));
                    expect(close);
                }
                depth--;
            } else if (c == '"') {
                string();
            } else if (c == '-' || (c >= '0' && c <= '9')) {
                Matcher m = NUMBER.matcher(s).region(i, s.length());
                if (!m.lookingAt()) throw fail("bad number");
                out.append(m.group());
                i = m.end();
            } else {
                String word = c == 't' ? "true" : c == 'f' ? "false" : "null";
                if (!s.startsWith(word, i)) throw fail("unexpected input");
                out.append(word);
                i += word.length();
            }
        }

        private void string() {
            int start = i;
            if (i >= s.length() || s.charAt(i++) != '"') throw fail("expected string");
            for (char c; (c = i < s.length() ? s.charAt(i++) : 0) != '"'; ) {
                if (c < 0x20) throw fail("unterminated string or control character");
                if (c != '\\') continue;
                char e = i < s.length() ? s.charAt(i++) : 0;
                if (e == 'u' && i + 4 <= s.length() && s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) {
                    i += 4;
                } else if (e == 0 || "\"\\/bfnrt".indexOf(e) < 0) {
                    throw fail("bad escape");
                }
            }
            out.append(s, start, i);
        }

        /** Skips whitespace, then consumes {@code c} (copying it to the output) if it comes next. */
        private boolean eat(char c) {
            ws();
            if (i >= s.length() || s.charAt(i) != c) return false;
            out.append(c);
            i++;
            return true;
        }

        private void expect(char c) {
            if (!eat(c)) throw fail("expected '" + c + "'");
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        }

        private void end() {
            ws();
            if (i != s.length()) throw fail("unexpected trailing text");
        }

        private IllegalArgumentException fail(String message) {
            return new IllegalArgumentException(message + " at offset " + i);
        }
    }
}
