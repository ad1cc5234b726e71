/*
 * Runs each HTTP helper once against a path that succeeds and once against one that answers 404,
 * and records every callback as a line in a shared list. A new loopback server on a free port is
 * started before each test and stopped after it. await idles the main looper until the expected
 * line appears, because callbacks only reach the list when the looper runs them.
 */
package jp.obnotia.vamp.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.log.HttpTask;

/**
 * Both HTTP helpers against a local server that echoes the method, the header X-Test and the
 * body on /echo, and answers 404 "gone" elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {

    /**
     * Recreated for each test, since JUnit builds a new instance per test method.
     */
    private HttpServer server;
    private String base;
    /**
     * Lines written by the callbacks, in order; await searches this list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default;
        // binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the exact path /echo echoes; any other path, such as /missing, gets 404
                // with the body "gone".
                boolean echo = exchange.getRequestURI().getPath().equals("/echo");
                // The echoed body is method, header and body joined by spaces; POST with X-Test
                // "h" and body "b" gives "POST h b", and a GET with no body leaves a trailing
                // space.
                String body = echo ? exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                        + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "gone";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                // The length is the byte count of the UTF-8 body rather than its character count,
                // so the client reads the whole response.
                exchange.sendResponseHeaders(echo ? 200 : 404, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
        });
        server.start();
        // base ends in "/", so appending "echo" gives the /echo path.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpTaskPostsWithHeadersAndBodyAndReportsOtherCodesAsErrors() throws Exception {
        HttpTask.Callback callback = new HttpTask.Callback() {
            @Override
            public void onSuccess(int responseCode, String body) {
                heard.add("onSuccess(" + responseCode + ", " + body + ")");
            }

            @Override
            public void onError(Exception e, int responseCode, String body) {
                heard.add("onError(" + responseCode + ", " + body + ")");
            }

            @Override
            public void onCancelled() {
                heard.add("onCancelled");
            }
        };
        // "b" is passed through execute as the request body, and the echo proves that method,
        // header and body all arrived.
        AdUtils.execute(new HttpTask(base + "echo", "POST", callback, Collections.singletonMap("X-Test", "h")), "b");
        await("onSuccess(200, POST h b)");
        AdUtils.execute(new HttpTask(base + "missing", callback));
        // The 404 is reported through onError together with its code and the server's body.
        await("onError(404, gone)");
    }

    @Test
    public void httpRequestTaskSendsHeadersAndReportsOtherCodesAsErrors() throws Exception {
        HttpRequestTask.Callback callback = new HttpRequestTask.Callback() {
            @Override
            public void onSuccess(HttpResponse response) {
                heard.add("onSuccess(" + response.getStatusCode() + " " + response.getMessage() + ", " + response.getBody() + ")");
            }

            @Override
            public void onError(Exception error) {
                heard.add("onError(" + error.getMessage() + ")");
            }

            @Override
            public void onCancelled() {
                heard.add("onCancelled");
            }
        };
        HttpRequestTask task = new HttpRequestTask(new URL(base + "echo"), "GET", callback);
        task.setHeaders(Collections.singletonMap("X-Test", "h"));
        // Passed an empty parameter array; this GET sends no body, so the echo ends in a space.
        AdUtils.execute(task, new String[0]);
        // "200 OK" is the status code followed by the status message, and the space before the
        // closing parenthesis comes from the empty body.
        await("onSuccess(200 OK, GET h )");
        AdUtils.execute(new HttpRequestTask(new URL(base + "missing"), "GET", callback), new String[0]);
        // For this task a 404 comes back only as an exception whose message carries the code.
        await("onError(Failed response code:404)");
    }

    /** Idles the main looper until the line is heard, for at most 20 seconds. */
    private void await(String line) throws InterruptedException {
        // 20 seconds in nanoseconds; nanoTime is used because it does not jump when the wall clock
        // changes.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!heard.contains(line)) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not heard: " + line + " in " + heard);
            }
            // Runs any callbacks posted to the main looper, then sleeps so the request thread can
            // progress before the next check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
