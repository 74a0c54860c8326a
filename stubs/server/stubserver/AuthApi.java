// Stand-in for the sign-in and device API: client info, tokens, service info, user info, login, logout, header enrichment.
package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class AuthApi {

    private AuthApi() {
    }

    static void register() {
        route(AuthApi::clientInfo, "/auth/v1/clientinfo");
        route(AuthApi::token, "/auth/api/v1/get/token");
        route(AuthApi::serviceInfo, "/auth/v1/serviceinfo");
        route(AuthApi::userInfo, "/auth/api/v1/user/info");
        route(AuthApi::login, "/auth/api/v1/login");
        route(AuthApi::logout, "/auth/api/v1/logout");
        route(AuthApi::msisdnPixel, "/authenticate/image.gif");
        route(AuthApi::headerInfo, "/headerinfo.aspx");
    }

    /** The version and settings of the client named by ?client=; an unknown client gets {}. */
    static Object clientInfo(StubServer.Req req) {
        JsonElement client = store().service.getAsJsonObject("clients").get(req.param("client"));
        return client == null ? obj() : obj(req.param("client"), client);
    }

    /** A new session for the device box_id (replacing its earlier one), located in the current country. */
    static Object token(StubServer.Req req) {
        String boxId = req.param("box_id");
        if (boxId.isEmpty()) return error(400, "box_id is required");
        Store.Session session = store().newSession(boxId);
        JsonObject country = store().country(session.country);
        return obj("sessionId", session.id,
                "country", country.get("country").getAsString(),
                "countryCode", session.country);
    }

    /** Service hosts and the client's location: its session's country, or the current one. */
    static Object serviceInfo(StubServer.Req req) {
        Store.Session session = req.session();
        JsonObject country = store().country(session != null ? session.country : store().country);
        JsonObject service = store().service.getAsJsonObject("serviceinfo");
        Map<String, Object> info = obj();
        for (String key : new String[]{"social_api", "live_api"}) info.put(key, service.get(key));
        info.put("vendor_id", country.get("vendorId"));
        info.put("collector_api", service.get("collector_api"));
        info.put("country_code", country.get("countryCode"));
        info.put("country_name", country.get("country"));
        for (String key : new String[]{"region", "city", "lat", "lon", "languages"}) info.put(key, country.get(key));
        info.put("auth_key", service.get("auth_key"));
        info.put("hb_rate", service.get("hb_rate"));
        info.put("true_ip", req.remoteIp());
        return info;
    }

    /** The signed-in user's profile; a signed-out session gets status 0, an unknown one HTTP 401. */
    static Object userInfo(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        if (session.userId == null) return error(1, "Please sign in");
        JsonObject user = store().userBy("userId", session.userId);
        Map<String, Object> profile = profile(user);
        profile.put("name", user.get("name"));
        profile.put("devices", String.valueOf(store().devices(session.userId)));
        profile.put("mobileUpdatable", user.get("mobileUpdatable"));
        return ok(profile);
    }

    /** The profile fields the app stores after a login. */
    static Map<String, Object> profile(JsonObject user) {
        return obj("userId", user.get("userId"), "email", user.get("email"), "mobile", user.get("mobile"),
                "mobileStatus", user.get("mobileStatus"), "cardStatus", store().cardStatus(user),
                "preferences", user.get("preferences"));
    }

    /**
     * Signs the session in: type 1 by email and password, 2 by mobile number and password, 3 by the
     * number header enrichment found, with the TOKEN it gave as key. An unknown user gets code 1001.
     */
    static Object login(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        String type = req.param("type");
        JsonObject user = store().userBy(type.equals("1") ? "email" : "mobile", req.param("user"));
        if (user == null) return error(1001, "This account is not registered");
        String password = user.get("password").getAsString();
        boolean valid = type.equals("3")
                ? req.param("key").equals(store().enrichmentTokens.get(Store.digits(req.param("user"))))
                : !password.isEmpty() && password.equals(req.param("password"));
        if (!valid) return error(1002, type.equals("3") ? "Your number could not be verified" : "Incorrect password");
        session.userId = user.get("userId").getAsString();
        return ok(profile(user));
    }

    /** Signs the session out; it stays valid as a signed-out session. */
    static Object logout(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        if (session.userId == null) return error(1, "You are not signed in");
        session.userId = null;
        return ok(obj("message", "You have been signed out"));
    }

    /** The operator's tracking pixel that starts header enrichment. */
    static Object msisdnPixel(StubServer.Req req) throws Exception {
        return new StubServer.Reply(200, "image/gif", CatalogApi.image("gif", req.param("transaction_id")));
    }

    /** Header enrichment: the number the network found (none unless a test set one), with a TOKEN for login type 3. */
    static Object headerInfo(StubServer.Req req) {
        String msisdn = Store.digits(store().enrichedMsisdn);
        String token = msisdn.isEmpty() ? "" : store().randomHex(8);
        if (!msisdn.isEmpty()) store().enrichmentTokens.put(msisdn, token);
        String operator = msisdn.isEmpty() ? ""
                : store().packages.getAsJsonArray("operators").get(0).getAsJsonObject().get("name").getAsString();
        return obj("OPERATOR", operator, "TOKEN", token,
                "TIMESTAMP", String.valueOf(System.currentTimeMillis()), "MSISDN", msisdn);
    }
}
