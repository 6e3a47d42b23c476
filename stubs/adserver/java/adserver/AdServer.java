/*
 * Stand-in for the admax ad server, which cannot be reached from here. A small HTTPS server on
 * 127.0.0.1 (an ephemeral port, the self-signed certificate for localhost in
 * stubs/adserver/localhost.p12) that answers /as/<ad code> with the JSON that AdResponse reads,
 * computed from the request, and counts hits on its click beacon /click/<ad code>.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {
    private static final String KEYSTORE = "stubs/adserver/localhost.p12";
    private static final char[] PASSWORD = "localhost".toCharArray();

    private final HttpsServer server;
    private final int refreshSeconds;
    private final List<String> adCodes;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger clicks = new AtomicInteger();

    private AdServer(int refreshSeconds, String... adCodes) throws Exception {
        this.refreshSeconds = refreshSeconds;
        this.adCodes = Arrays.asList(adCodes);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** Starts a server that knows the given ad codes and asks for a refresh every refreshSeconds. */
    public static AdServer start(int refreshSeconds, String... adCodes) throws Exception {
        AdServer adServer = new AdServer(refreshSeconds, adCodes);
        adServer.server.start();
        return adServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for admax.sdk.test.domain. */
    public String domain() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** The query parameters of each ad request received, oldest first. */
    public List<Map<String, String>> requests() {
        return requests;
    }

    public int clicks() {
        return clicks.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            if (path.length == 3 && path[1].equals("as")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                requests.add(query);
                answerAd(exchange, path[2], query);
            } else if (path.length == 3 && path[1].equals("click")) {
                clicks.incrementAndGet();
                send(exchange, 200, "");
            } else {
                send(exchange, 404, "");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answerAd(HttpExchange exchange, String adCode, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        Integer width = parseInt(query.get("width"));
        Integer height = parseInt(query.get("height"));
        if (width == null || height == null) {
            reply.put("code", 400).put("message", "width and height are required");
            send(exchange, 400, reply.toString());
            return;
        }
        if (!adCodes.contains(adCode)) {
            reply.put("code", 404).put("message", "unknown ad code " + adCode);
            send(exchange, 200, reply.toString());
            return;
        }
        String base = "https://" + domain();
        Integer times = parseInt(query.get("times"));
        reply.put("code", 200)
                .put("ads_text", "<a href=\"" + base + "/landing/" + adCode + "\">ad " + adCode + "</a>")
                .put("click_beacon", base + "/click/" + adCode)
                .put("width", width)
                .put("height", height)
                .put("refresh", refreshSeconds)
                .put("times", times == null ? 1 : times + 1)
                .put("fee", !"1".equals(query.get("test")));
        send(exchange, 200, reply.toString());
    }

    private static Integer parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
