// Stand-in for the billing API: it answers unpaid; a payment succeeds only when a test marks it paid (StubServer.markPaid).
package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PaymentApi {

    private PaymentApi() {
    }

    static void register() {
        route(PaymentApi::packageDetails, "/app/api/v1/payment/package/details");
        route(PaymentApi::fields, "/app/api/v1/payment/get");
        route(PaymentApi::submit, "/app/api/v1/payment/submit");
        route(PaymentApi::status, "/media/app/api/v1/payment/transaction/status");
        route(PaymentApi::upgrade, "/app/api/v1/payment/package/upgrade", "/api/v1/payment/package/upgrade",
                "/media/app/api/v1/payment/package/upgrade");
        route(PaymentApi::operatorPackages, "/api/v1/payment/operator/packages/list");
        route(PaymentApi::activePackages, "/platform/app/api/v1/payment/active/packages/list");
        route(PaymentApi::unsubscribe, "/platform/app/api/v1/payment/package/unsubscribe");
    }

    /** The package of packages.json with this id (any text), or null. */
    static JsonObject pack(String id) {
        for (JsonElement element : store().packages.getAsJsonArray("packages")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The package a card payment buys (cardPackageId), with its price text; the free trial is offered to users without a package. */
    static Object packageDetails(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        JsonObject pack = pack(store().packages.get("cardPackageId").getAsString());
        return ok(obj("id", pack.get("id"), "name", pack.get("name"),
                "priceInfo", pack.get("currency").getAsString() + " " + pack.get("price").getAsString() + " for "
                        + pack.get("durationDescription").getAsString() + ". " + pack.get("recurringText").getAsString(),
                "freeTrial", store().cardStatus(user) == 1 ? 0 : store().packages.get("freeTrialDays").getAsInt()));
    }

    /** The card form's header title and fields (top-level "title" and "fields", as PaymentDetailsFragment reads them). */
    static Object fields(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        return signedIn instanceof JsonObject ? obj("status", 1, "title", store().packages.get("title"), "fields", store().packages.get("fields")) : signedIn;
    }

    /**
     * A card payment for the card package, from a JSON body of field codes: each field checked
     * against its mandatory mark, regex, lengths or dropdown keys, the expiry (MMYY) not past. It
     * gives a transaction that stays unpaid unless a test marks it paid.
     */
    static Object submit(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        for (JsonElement element : store().packages.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            if (!valid(field, req.param(field.get("code").getAsString()))) {
                return error(1101, "Please check the " + field.get("name").getAsString());
            }
        }
        return ok(obj("transcationId", transaction(user, store().packages.get("cardPackageId").getAsInt(), false)));
    }

    static boolean valid(JsonObject field, String value) {
        if (value.isEmpty()) return !field.get("isMandatory").getAsString().equals("true");
        if (field.get("fieldType").getAsString().equals("dropdown")) {
            return JsonParser.parseString(field.get("values").getAsString()).getAsJsonObject().has(value);
        }
        JsonObject info = field.getAsJsonObject("fieldTypeInfo");
        if (!value.matches(info.get("regex").getAsString()) || value.length() < info.get("minLength").getAsInt()
                || value.length() > info.get("maxLength").getAsInt()) {
            return false;
        }
        try {
            return !field.get("code").getAsString().equals("card_expiry") || !YearMonth.of(
                    2000 + Integer.parseInt(value.substring(2)), Integer.parseInt(value.substring(0, 2))).isBefore(YearMonth.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String transaction(JsonObject user, int packageId, boolean upgrade) {
        JsonObject transaction = new JsonObject();
        String id = "T" + store().randomHex(6);
        transaction.addProperty("userId", user.get("userId").getAsString());
        transaction.addProperty("packageId", packageId);
        transaction.addProperty("upgrade", upgrade);
        transaction.addProperty("paid", false);
        store().transactions.put(id, transaction);
        return id;
    }

    /** Marks a transaction paid: its user gets its package (an upgrade replaces the packages they had). */
    static void markPaid(String transactionId) {
        JsonObject transaction = store().transactions.get(transactionId);
        if (transaction == null) throw new IllegalArgumentException("No transaction " + transactionId);
        if (transaction.get("paid").getAsBoolean()) return;
        transaction.addProperty("paid", true);
        String userId = transaction.get("userId").getAsString();
        if (transaction.get("upgrade").getAsBoolean()) store().subscriptions.remove(userId);
        store().subscribe(store().userBy("userId", userId), transaction.get("packageId").getAsInt());
    }

    /** The state of a transaction of the signed-in user's: 0 unpaid (failed), 1 paid. */
    static Object status(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        JsonObject transaction = store().transactions.get(req.param("transaction_id"));
        if (transaction == null || !transaction.get("userId").equals(user.get("userId"))) return error(404, "No such transaction");
        boolean paid = transaction.get("paid").getAsBoolean();
        return ok(obj("status", paid ? 1 : 0, "message", paid ? "Your payment was successful" : "Your payment was declined"));
    }

    /** A prorated change to the package of ?package_id= for a user who has a package (a card on file); unpaid like any payment. */
    static Object upgrade(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        if (store().cardStatus(user) != 1) return error(1102, "No card on file: please pay by card");
        if (pack(req.param("package_id")) == null) return error(404, "No such package: " + req.param("package_id"));
        return ok(obj("transcationId", transaction(user, Integer.parseInt(req.param("package_id")), true)));
    }

    /**
     * Operators and price cards for operator billing, offered only in the client's OperatorBillingCountries;
     * ?entity_id= names a movie (?source=M) or an episode (S), "000" none.
     */
    static Object operatorPackages(StubServer.Req req) {
        Store.Session session = req.session();
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject)) return signedIn;
        String countries = store().service.getAsJsonObject("clients").getAsJsonObject("Android").getAsJsonObject("params")
                .get("OperatorBillingCountries").getAsString();
        if (!List.of(countries.split(",")).contains(session.country)) return error(1103, "Operator billing is not available in your country");
        String id = req.param("entity_id");
        boolean known = id.equals("000") || (req.param("source").equals("S") ? PlayerApi.showOf(id) != null
                : store().movies.asList().stream().anyMatch(movie -> movie.getAsJsonObject().get("id").getAsString().equals(id)));
        if (!known) return error(404, "This title is not available");
        return ok(obj("operators", store().packages.get("operators"), "packages", store().packages.get("packages"),
                "promotionalText", store().packages.get("promotionalText")));
    }

    /** The signed-in user's packages: {name, duration, subscriptionDate, partnerId, recurringText}. */
    static Object activePackages(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        List<Map<String, Object>> active = new ArrayList<>();
        for (JsonObject subscription : store().subscriptions.getOrDefault(user.get("userId").getAsString(), new ArrayList<>())) {
            JsonObject pack = pack(subscription.get("packageId").getAsString());
            active.add(obj("name", pack.get("name"), "duration", pack.get("duration"), "subscriptionDate", subscription.get("subscriptionDate"),
                    "partnerId", store().packages.get("cardPartnerId"), "recurringText", pack.get("recurringText")));
        }
        return ok(obj("activePackages", active));
    }

    /** Ends the signed-in user's package of ?duration= billed by ?partner_id=; ?mobilenumber= must be the user's. */
    static Object unsubscribe(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        if (!Store.digits(req.param("mobilenumber")).equals(Store.digits(user.get("mobile").getAsString()))) {
            return error(1104, "This mobile number is not registered to your account");
        }
        List<JsonObject> active = store().subscriptions.getOrDefault(user.get("userId").getAsString(), new ArrayList<>());
        for (JsonObject subscription : active) {
            JsonObject pack = pack(subscription.get("packageId").getAsString());
            if (pack.get("duration").getAsString().equals(req.param("duration"))
                    && store().packages.get("cardPartnerId").getAsString().equals(req.param("partner_id"))) {
                active.remove(subscription);
                return ok(obj("message", "Your " + pack.get("name").getAsString() + " has been cancelled"));
            }
        }
        return error(404, "No such active package");
    }
}
