// Stand-in for the app's API server: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, routed by path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server per JVM, started by {@link #start()}. The app reaches it under its own URLs through
 * stubs/hosts (-Djdk.net.hosts.file) and trusts it through stubs/api.p12 (-Djavax.net.ssl.trustStore).
 * Every host name reaches the same handlers: a request is routed by its path alone. Each API area
 * registers its handlers in its own class (AuthApi, CatalogApi, ...) through {@link #route}.
 */
public final class StubServer {

    /** Answers one request: a {@link Reply}, or any object Gson can write, sent as JSON with status 200. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String DIR = System.getProperty("stubserver.dir", "stubs");
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static volatile Store store;
    private static HttpsServer https;
    private static HttpServer http;

    static {
        AuthApi.register();
        CatalogApi.register();
        AccountApi.register();
        PlayerApi.register();
        PaymentApi.register();
    }

    private StubServer() {
    }

    /** Serves every path given with one handler. A path ending in "/" serves everything under it. */
    static void route(Handler handler, String... paths) {
        for (String path : paths) ROUTES.put(path, handler);
    }

    static Store store() {
        return store;
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        store = new Store(DIR + "/data");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(DIR + "/api.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** Forgets every session, OTP, subscription and test setting, and reloads the data files. */
    public static void reset() throws Exception {
        store = new Store(DIR + "/data");
    }

    /** The last OTP generated for a mobile number (any format: only its digits count), or null. */
    public static String lastOtp(String mobile) {
        return store.otps.get(Store.digits(mobile));
    }

    /** Gives a user (userId, email or mobile number) an active subscription to a package of packages.json. */
    public static void giveSubscription(String user, int packageId) {
        store.subscribe(store.findUser(user), packageId);
    }

    /** Marks a payment paid (a transcationId from payment/submit or package/upgrade): its user gets its package. */
    public static void markPaid(String transactionId) {
        PaymentApi.markPaid(transactionId);
    }

    /** The events and heartbeats the analytics collector received, oldest first: each one's fields, and its akey as "akey". */
    public static List<Map<String, String>> analyticsEvents() {
        return new ArrayList<>(store.analytics);
    }

    /** Opens a signed-in session for a device (its box-id) and returns the session id. */
    public static String signIn(String boxId, String user) {
        Store.Session session = store.newSession(boxId);
        session.userId = store.findUser(user).get("userId").getAsString();
        return session.id;
    }

    /** The country new clients are located in (a countryCode of countries.json). */
    public static void setCountry(String countryCode) {
        store.country = countryCode;
    }

    /** The number header enrichment finds for the next clients; null (the default) finds none. */
    public static void setEnrichedMsisdn(String msisdn) {
        store.enrichedMsisdn = msisdn;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubserver.log", "true");
        start();
        System.out.println("stub server: https://127.0.0.1:443 and http://127.0.0.1:80, data in " + DIR + "/data");
        Thread.currentThread().join();
    }

    private static void dispatch(HttpExchange ex) {
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath();
            Handler handler = ROUTES.get(path);
            for (int i = path.lastIndexOf('/'); handler == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
                handler = ROUTES.get(path.substring(0, i + 1));
            }
            Object result = handler == null
                    ? Reply.json(404, error(404, "No such endpoint: " + path))
                    : handler.handle(new Req(ex));
            Reply reply = result instanceof Reply ? (Reply) result : Reply.json(200, result);
            status = reply.status;
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
            if (Boolean.getBoolean("stubserver.log")) {
                System.out.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
        }
    }

    /** A JSON object of alternating keys and values, in that order. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The failure envelope the app reads: status 0 and error.code/error.message. */
    static Map<String, Object> error(Object code, String message) {
        return obj("status", 0, "error", obj("code", code, "message", message));
    }

    /** The success envelope the app reads: status 1 and the payload in response. */
    static Map<String, Object> ok(Object response) {
        return obj("status", 1, "response", response);
    }

    /** One request: its path, its query and form parameters (query first), a JSON body and its headers. */
    public static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final JsonObject json;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonElement parsed = type.contains("json") && !body.isEmpty() ? JsonParser.parseString(body) : null;
            json = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (type.contains("form-urlencoded")) parse(body);
        }

        private void parse(String encoded) {
            if (encoded == null) return;
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** A query, form or JSON-body parameter, or "" when absent. */
        String param(String name) {
            String value = params.get(name);
            if (value == null && json.has(name) && !json.get(name).isJsonNull()) value = json.get(name).getAsString();
            return value == null ? "" : value;
        }

        String header(String name) {
            String value = ex.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The session named by the session-id header, if it was issued to the device named by box-id. */
        Store.Session session() {
            Store.Session session = store.sessions.get(header("session-id"));
            return session != null && session.boxId.equals(header("box-id")) ? session : null;
        }

        String remoteIp() {
            return ex.getRemoteAddress().getAddress().getHostAddress();
        }
    }

    /** A reply with its own status and content type. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        /** HTTP 401, which the app takes for an expired session (R.integer.Session_Expired_Response_code). */
        static Reply expired() {
            return json(401, error(401, "Your session has expired"));
        }
    }
}
