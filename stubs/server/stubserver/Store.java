// Stand-in server's data and state: the files of stubs/data, and the sessions, OTPs, subscriptions, payments and analytics events made at run time.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Store {

    final JsonObject service, pages, packages, filters;
    final JsonArray users, movies, tvshows, sections, banners, languages, genres, countries;

    /** Sessions by id; each device (box-id) has at most one. */
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The last OTP generated, by the digits of the mobile number. */
    final Map<String, String> otps = new ConcurrentHashMap<>();
    /** Active packages by userId: {packageId, subscriptionDate}. Nobody has one until a test gives it. */
    final Map<String, List<JsonObject>> subscriptions = new ConcurrentHashMap<>();
    /** Payments by transaction id: {userId, packageId, upgrade, paid}. None is paid until a test marks it. */
    final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    /** What reached the analytics collector, oldest first: each event's fields and its akey. */
    final List<Map<String, String>> analytics = new CopyOnWriteArrayList<>();
    /** The TOKEN header enrichment handed out, by MSISDN; login type 3 must bring it back. */
    final Map<String, String> enrichmentTokens = new ConcurrentHashMap<>();
    /** Who has accepted the privacy policy (consent/update): userIds, and session ids of signed-out sessions. */
    final java.util.Set<String> consents = ConcurrentHashMap.newKeySet();
    /** The country new clients are located in. */
    volatile String country;
    /** The number header enrichment finds, or null for none. */
    volatile String enrichedMsisdn;

    private final SecureRandom random = new SecureRandom();

    static final class Session {
        final String id, boxId, country;
        /** The signed-in user, or null while signed out. */
        volatile String userId;

        Session(String id, String boxId, String country) {
            this.id = id;
            this.boxId = boxId;
            this.country = country;
        }
    }

    Store(String dir) throws IOException {
        service = read(dir, "service").getAsJsonObject();
        pages = read(dir, "pages").getAsJsonObject();
        packages = read(dir, "packages").getAsJsonObject();
        filters = read(dir, "filters").getAsJsonObject();
        users = read(dir, "users").getAsJsonArray();
        movies = read(dir, "movies").getAsJsonArray();
        tvshows = read(dir, "tvshows").getAsJsonArray();
        sections = read(dir, "sections").getAsJsonArray();
        banners = read(dir, "banners").getAsJsonArray();
        languages = read(dir, "languages").getAsJsonArray();
        genres = read(dir, "genres").getAsJsonArray();
        countries = read(dir, "countries").getAsJsonArray();
        country = service.get("defaultCountry").getAsString();
    }

    private static JsonElement read(String dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, name + ".json")), StandardCharsets.UTF_8));
    }

    /** A new signed-out session for a device, replacing the one it had. */
    Session newSession(String boxId) {
        sessions.values().removeIf(session -> session.boxId.equals(boxId));
        Session session = new Session(randomHex(16), boxId, country);
        sessions.put(session.id, session);
        return session;
    }

    /** The user whose field (userId, email or mobile; mobiles compared by digits) equals value, or null. */
    JsonObject userBy(String field, String value) {
        boolean mobile = field.equals("mobile");
        for (JsonElement element : users) {
            String own = element.getAsJsonObject().get(field).getAsString();
            if (!value.isEmpty() && (mobile ? digits(own).equals(digits(value)) : own.equalsIgnoreCase(value))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user named by userId, email or mobile number, for the tests' calls. */
    JsonObject findUser(String user) {
        for (String field : new String[]{"userId", "email", "mobile"}) {
            JsonObject found = userBy(field, user);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("No user " + user + " in users.json");
    }

    /** The entry of countries.json with this countryCode, or null. */
    JsonObject country(String code) {
        for (JsonElement element : countries) {
            if (element.getAsJsonObject().get("countryCode").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** 1 when the user has an active package, else 0. */
    int cardStatus(JsonObject user) {
        List<JsonObject> active = subscriptions.get(user.get("userId").getAsString());
        return active == null || active.isEmpty() ? 0 : 1;
    }

    void subscribe(JsonObject user, int packageId) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("packageId", packageId);
        subscription.addProperty("subscriptionDate", System.currentTimeMillis());
        subscriptions.computeIfAbsent(user.get("userId").getAsString(), id -> new ArrayList<>()).add(subscription);
    }

    /** The number of sessions signed in as this user. */
    int devices(String userId) {
        int count = 0;
        for (Session session : sessions.values()) if (userId.equals(session.userId)) count++;
        return count;
    }

    /** A new OTP for a mobile number, logged and kept for {@link StubServer#lastOtp}. */
    String newOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(digits(mobile), otp);
        System.out.println("stub server: OTP for " + mobile + " is " + otp);
        return otp;
    }

    String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) hex.append(String.format("%02x", random.nextInt(256)));
        return hex.toString();
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }
}
