/*
 * Serves fixed bodies by path from a loopback HTTP server on a free port, and records every
 * requested path. Tests register bodies with serve, build absolute addresses with url, and poll
 * with waitFor while the main looper is idled. The path-to-body map and the request list are
 * shared with the server's handler thread, so both are concurrent collections.
 */
package jp.obnotia.vamp;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A local HTTP server for tests: answers each path it was given (404 otherwise) and keeps the
 * paths it was asked for.
 */
public final class TestServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before the lookup, so paths answered with 404 are listed too.
            requests.add(path);
            byte[] body = bodies.get(path);
            // Paths ending in .xml get text/xml; every other path gets octet-stream.
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".xml") ? "text/xml" : "application/octet-stream");
            // A length of -1 means no body follows. It is used for 404 and for a registered empty
            // body, so serve("/x", "") answers 200 with nothing.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null && body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public TestServer serve(String path, String body) {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public TestServer serve(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep bound the wait near 10 seconds. The final idle and check
        // catch a condition met during the last sleep.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
