// Stand-in for the sign-in and device API: client info, tokens, service info, user info, login, logout, sign-up, OTPs, mobile number, forgotten password, header enrichment.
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
        route(AuthApi::signup, "/auth/api/v1/signup");
        route(AuthApi::getOtp, "/auth/api/v1/get/otp");
        route(AuthApi::verifyOtp, "/auth/api/v1/verify/otp");
        route(AuthApi::updateMobile, "/auth/api/v1/mobile/update");
        route(AuthApi::forgotPassword, "/auth/api/v1/forgot/password");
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

    /** The signed-in user of a request, or the reply refusing it: HTTP 401 for an unknown session, code 1 when signed out. */
    static Object user(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        if (session.userId == null) return error(1, "Please sign in");
        return store().userBy("userId", session.userId);
    }

    /**
     * Creates an account and signs the session in: type 1 from the sign-up form (a valid email, a
     * password of 6 or more), its number still to verify; type 3 for the number header enrichment
     * found, with the TOKEN it gave as key. An email or number already registered gets code 1003.
     */
    static Object signup(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        boolean enriched = req.param("type").equals("3");
        String email = req.param("email"), mobile = Store.digits(req.param("mobile"));
        if (enriched ? !req.param("key").equals(store().enrichmentTokens.get(mobile))
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || req.param("password").length() < 6) {
            return error(1002, enriched ? "Your number could not be verified" : "Please enter a valid email and password");
        }
        if (mobile.length() < 8 || mobile.length() > 16) return error(1002, "Please enter a valid mobile number");
        if (store().userBy("email", email) != null || store().userBy("mobile", mobile) != null) {
            return error(1003, "An account with this email or mobile number already exists");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(10001 + store().users.size()));
        user.addProperty("name", email.replaceAll("@.*", ""));
        user.addProperty("email", email);
        user.addProperty("mobile", mobile);
        user.addProperty("password", req.param("password"));
        user.addProperty("mobileStatus", enriched ? 1 : 0);
        user.addProperty("mobileUpdatable", !enriched);
        JsonObject preferences = new JsonObject();
        preferences.addProperty("lang", "");
        preferences.addProperty("genres", "");
        user.add("preferences", preferences);
        store().users.add(user);
        session.userId = user.get("userId").getAsString();
        return ok(profile(user));
    }

    /** A new OTP for a registered number; a signed-in session may ask only for its own user's number. */
    static Object getOtp(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        String mobile = Store.digits(req.param("mobile"));
        JsonObject user = store().userBy("mobile", mobile);
        if (user == null || session.userId != null && !session.userId.equals(user.get("userId").getAsString())) {
            return error(1001, "This mobile number is not registered");
        }
        store().newOtp(mobile);
        return ok(obj("message", "An OTP has been sent to " + masked(mobile)));
    }

    /** Checks the last OTP sent to a number: the right one verifies the number and signs the session in as its user. */
    static Object verifyOtp(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        String mobile = Store.digits(req.param("mobile"));
        JsonObject user = store().userBy("mobile", mobile);
        if (user == null || !req.param("otp").equals(store().otps.get(mobile))
                || session.userId != null && !session.userId.equals(user.get("userId").getAsString())) {
            return error(1004, "The OTP you entered is incorrect");
        }
        store().otps.remove(mobile);
        user.addProperty("mobileStatus", 1);
        session.userId = user.get("userId").getAsString();
        return ok(profile(user));
    }

    /** Gives the signed-in user a new number, unverified until its OTP (sent now) comes back through verify/otp. */
    static Object updateMobile(StubServer.Req req) {
        Object signedIn = user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        String mobile = Store.digits(req.param("new_mobile"));
        if (!user.get("mobileUpdatable").getAsBoolean()) return error(1005, "Your mobile number can't be changed");
        if (mobile.length() < 8 || mobile.length() > 16) return error(1002, "Please enter a valid mobile number");
        JsonObject holder = store().userBy("mobile", mobile);
        if (holder != null && holder != user) return error(1003, "This mobile number is already registered");
        user.addProperty("mobile", mobile);
        user.addProperty("mobileStatus", 0);
        store().newOtp(mobile);
        return ok(obj("message", "An OTP has been sent to " + masked(mobile)));
    }

    /** Sends (logs) a password reset link to a registered email. */
    static Object forgotPassword(StubServer.Req req) {
        if (req.session() == null) return StubServer.Reply.expired();
        String email = req.param("email");
        if (store().userBy("email", email) == null) return error(1001, "This email is not registered");
        System.out.println("stub server: password reset link sent to " + email);
        return ok(obj("message", "A link to reset your password has been sent to " + email));
    }

    static String masked(String mobile) {
        return "******" + mobile.substring(Math.max(0, mobile.length() - 4));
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
