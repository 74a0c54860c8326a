// Stand-in for the Home tab's API: banners, home sections, recommendations, the package summary, the partner lookup and privacy consent.
package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeApi {

    private HomeApi() {
    }

    static void register() {
        route(HomeApi::banners, "/api/v1/banners/list");
        route(HomeApi::sections, "/api/v1/sections/list");
        route(HomeApi::recommendations, "/api/v1/movies/user/recommendations");
        route(HomeApi::packageSummary, "/api/v1/static/content/package/summary");
        route(HomeApi::partner, "/mobileService_staging.svc/getPartnerDetails");
        route(HomeApi::consentStatus, "/app/api/v2/user/consent/status", "/tvportal/api/v2/user/consent/status");
        route(HomeApi::consentUpdate, "/app/api/v2/user/consent/update");
    }

    /** Every banner whose title is in the languages of ?lang= (links and sections always): {count, banners}. */
    static Object banners(StubServer.Req req) {
        Set<String> languages = CatalogApi.languages(req.param("lang"));
        List<JsonElement> banners = new ArrayList<>();
        for (JsonElement element : store().banners) {
            JsonObject banner = element.getAsJsonObject();
            String type = banner.get("targetType").getAsString();
            JsonObject title = !type.matches("movie|tvshow") ? null : CatalogApi.find(type.equals("movie") ? store().movies : store().tvshows,
                    "code", banner.getAsJsonObject("targetParams").get("code").getAsString());
            if (title == null ? !type.matches("movie|tvshow") : languages == null || languages.contains(title.get("langCode").getAsString())) {
                banners.add(banner);
            }
        }
        return obj("count", banners.size(), "banners", banners);
    }

    /** The sections of the home page, each in its own sort, narrowed by ?lang=, up to ?count= items: {sections[{section, data}]}. */
    static Object sections(StubServer.Req req) {
        List<Object> sections = new ArrayList<>();
        for (JsonElement element : store().sections) {
            JsonObject section = element.getAsJsonObject();
            if (section.getAsJsonArray("pages").contains(new JsonPrimitive("home"))) {
                sections.add(row(section, CatalogApi.select(CatalogApi.items(section), req.param("lang"), "", section.get("sort").getAsString()), req));
            }
        }
        return obj("sections", sections);
    }

    /** A home row: the section and a page of its items under movies, shows or episodes, each with the section's title. */
    static Map<String, Object> row(JsonObject section, List<JsonObject> items, StubServer.Req req) {
        String title = section.get("title").getAsString();
        for (JsonObject item : items) item.addProperty("sectionName", title);
        String type = section.get("type").getAsString();
        Map<String, Object> data = CatalogApi.page(items, req, type.equals("movie") ? "movies" : type.equals("tvshow") ? "shows" : "episodes");
        data.put("sectionName", title);
        return obj("section", CatalogApi.header(section), "data", data);
    }

    /**
     * For the signed-in user (?userid= must be theirs): the movies in their preferred languages and
     * of their preferred genres, most watched first, as one row: {sections[{section, data}]}.
     */
    static Object recommendations(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        if (session.userId == null || !session.userId.equals(req.param("userid"))) return error(1, "Please sign in");
        JsonObject preferences = store().userBy("userId", session.userId).getAsJsonObject("preferences");
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement movie : store().movies) movies.add(movie.getAsJsonObject().deepCopy());
        JsonObject section = new JsonObject();
        section.addProperty("code", "recommended");
        section.addProperty("title", "Recommended for you");
        section.addProperty("type", "movie");
        section.addProperty("sort", "popular");
        return obj("sections", List.of(row(section, CatalogApi.select(movies,
                preferences.get("lang").getAsString(), preferences.get("genres").getAsString(), "popular"), req)));
    }

    /** The package summary of the page ?page_name=, naming the country of ?country=: {title, description, buttons}. */
    static Object packageSummary(StubServer.Req req) {
        JsonElement page = store().pages.getAsJsonObject("summary").get(req.param("page_name"));
        return page == null ? error(404, "No summary for " + req.param("page_name")) : CatalogApi.page(page, req.param("country"));
    }

    /** The partner of the tenant vtenantId: {partnerId, partnerName}. */
    static Object partner(StubServer.Req req) {
        JsonElement partner = store().service.getAsJsonObject("partners").get(req.param("vtenantId"));
        return partner == null ? error(404, "No partner for tenant " + req.param("vtenantId")) : partner;
    }

    /**
     * GDPR consent of the session's user, or of a signed-out session. Outside the consent countries
     * of pages.json: code 105. A signed-out session that has not accepted: code 106 with the cookie
     * notice. Else status 1 with consented (1 once accepted through consent/update) and the policies.
     */
    static Object consentStatus(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        JsonObject consent = store().pages.getAsJsonObject("consent").deepCopy();
        if (!req.param("name").equals("GDPR") || !consent.remove("countries").getAsJsonArray().contains(new JsonPrimitive(session.country))) {
            return error(105, "No consent is asked for in your country");
        }
        boolean consented = store().consents.contains(session.userId != null ? session.userId : session.id);
        if (session.userId == null && !consented) {
            String cookieUrl = "";
            for (JsonElement url : consent.getAsJsonArray("policyUrls")) {
                if (url.getAsJsonObject().get("title").getAsString().contains("Cookie Policy")) cookieUrl = url.getAsJsonObject().get("url").getAsString();
            }
            return obj("status", 0, "error", obj("code", 106, "message", "Please accept our use of cookies",
                    "data", obj("cookieMessage", consent.get("cookieMessage"), "cookieUrl", cookieUrl)));
        }
        return ok(obj("consented", consented ? 1 : 0, "policiesInfo", consent));
    }

    /** Records that the session's user (or the signed-out session) accepts the policy named by name (GDPR). */
    static Object consentUpdate(StubServer.Req req) {
        Store.Session session = req.session();
        if (session == null) return StubServer.Reply.expired();
        if (!req.param("name").equals("GDPR")) return error(400, "Unknown consent " + req.param("name"));
        store().consents.add(session.userId != null ? session.userId : session.id);
        return ok(obj("message", "Thank you for your consent"));
    }
}
