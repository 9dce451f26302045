/*
 * Stand-in for the ad server, which can't be had here: a small HTTP server on 127.0.0.1. It
 * answers the four ad endpoints with a gzipped JSON creative, picked by the request's banner_type
 * from creatives.json beside this file, serves a placeholder image, records every other request
 * (trackers, statistics) and accepts the SDK's online check.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class StubAdServer {

    private static final String[] AD_PATHS = {"/inappads/inappadcall.php",
            "/inappads/testinappadcall.php", "/mraid/mraidadcall.php", "/mraid/adcall.php"};

    private final HttpServer server;
    private final JsonObject creatives;
    private final Map<String, Integer> chosenTypes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile Map<String, String> lastAdParams = new HashMap<>();
    private volatile int nextStatus;
    private volatile String nextAnswer;

    /**
     * Starts on a free port and points the SDK's settings (ad API base, online check) at it.
     */
    public static StubAdServer start() throws IOException {
        StubAdServer stub = new StubAdServer();
        System.setProperty("ads.api.base", stub.baseUrl());
        System.setProperty("ads.online.host", "127.0.0.1");
        System.setProperty("ads.online.port", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    private StubAdServer() throws IOException {
        creatives = JsonParser.parseString(new String(read(resource("creatives.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : AD_PATHS) {
            server.createContext(path, this::answerAd);
        }
        server.createContext("/img/", exchange -> {
            record(exchange);
            send(exchange, 200, read(resource("placeholder.png")));
        });
        server.createContext("/", exchange -> {
            record(exchange);
            read(exchange.getRequestBody());
            send(exchange, exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200,
                    new byte[0]);
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Which creative type the next answers for this banner_type carry (the first one otherwise).
     */
    public void choose(String bannerType, int creativeType) {
        chosenTypes.put(bannerType, creativeType);
    }

    /**
     * The next ad answer is this status and JSON text instead of a creative.
     */
    public void answerNext(int status, String json) {
        nextStatus = status;
        nextAnswer = json;
    }

    /**
     * "METHOD path?query" of every request but the ad calls, in arrival order.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The form parameters of the last ad call, with its path under "path".
     */
    public Map<String, String> lastAdParams() {
        return lastAdParams;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAd(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        params.put("path", exchange.getRequestURI().getPath());
        lastAdParams = params;
        int status = 200;
        String answer = "{}";
        if (nextAnswer != null) {
            status = nextStatus;
            answer = nextAnswer;
            nextAnswer = null;
        } else if (creatives.has(params.get("banner_type"))) {
            answer = pick(params.get("banner_type")).toString().replace("{base}", baseUrl());
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(answer.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        send(exchange, status, zipped.toByteArray());
    }

    private JsonObject pick(String bannerType) {
        JsonArray list = creatives.getAsJsonArray(bannerType);
        Integer type = chosenTypes.get(bannerType);
        for (JsonElement creative : list) {
            if (type == null || creative.getAsJsonObject().get("creativeType").getAsInt() == type) {
                return creative.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private void record(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (query == null ? "" : "?" + query));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static InputStream resource(String name) {
        return StubAdServer.class.getResourceAsStream(name);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
