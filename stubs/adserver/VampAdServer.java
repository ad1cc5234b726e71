/*
 * Stand-in for VAMP's ad server (not rebuilt here), which names the ad networks that serve a
 * placement and tells whether the user is where consent is required (the EU). A small HTTP server
 * on 127.0.0.1 that answers from a JSON file, read anew for each request:
 *   {"eu": false, "placements": {"ID": [{"adnw": "Tapjoy", "key": "SDK key", "meta": {...}}, ...]}}
 *   GET /ad?placement=ID&...  ->  {"adnetworks": the placement's list, [] for an unknown one}
 *   GET /eu                   ->  {"eu": the file's "eu"}
 * By hand: main FILE [PORT]; port 8089 is the manifest's jp.obnotia.vamp.AD_SERVER_URL.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class VampAdServer {

    private VampAdServer() {
    }

    /** Starts answering from the file on 127.0.0.1:port (0: any free port). */
    public static HttpServer start(final File file, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                System.out.println("ad server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                int code = 200;
                String body;
                try {
                    JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    String path = exchange.getRequestURI().getPath();
                    if (path.equals("/ad")) {
                        JSONObject placements = data.optJSONObject("placements");
                        JSONArray adNetworks = placements == null ? null
                                : placements.optJSONArray(param(exchange, "placement"));
                        body = new JSONObject().put("adnetworks", adNetworks != null ? adNetworks : new JSONArray()).toString();
                    } else if (path.equals("/eu")) {
                        body = new JSONObject().put("eu", data.optBoolean("eu")).toString();
                    } else {
                        code = 404;
                        body = "no such path";
                    }
                } catch (Exception e) {
                    code = 500;
                    body = String.valueOf(e);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: VampAdServer FILE.json [PORT]");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("VAMP ad server stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ answering from " + args[0]);
    }
}
