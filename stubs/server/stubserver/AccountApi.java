// Stand-in for the account API: sign-in/sign-up page texts, the about page, language and genre lists, password and preference updates.
package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountApi {

    private AccountApi() {
    }

    static void register() {
        route(AccountApi::packageContent, "/vidco/vidapp/api/v1/static/content/package/content",
                "/tvportal/streamapp/api/v1/static/content/package/content");
        route(req -> CatalogApi.page(store().pages.get("about"), req.param("country")),
                "/vidapp/moviebox/api/v1/static/content/about/page");
        route(req -> obj("count", store().languages.size(), "languages", store().languages),
                "/media/app/api/v1/static/content/languages");
        route(req -> obj("count", store().genres.size(), "genres", store().genres), "/app/api/v1/static/content/genres");
        route(AccountApi::updatePassword, "/auth/api/v1/password/update");
        route(AccountApi::updatePreferences, "/auth/api/v1/viewer/preferences/update");
    }

    /** The texts of the page named by ?page_name= (signin, signup) for the country of ?country=. */
    static Object packageContent(StubServer.Req req) {
        JsonElement page = store().pages.getAsJsonObject("content").get(req.param("page_name"));
        return page == null ? error(404, "No such page: " + req.param("page_name")) : CatalogApi.page(page, req.param("country"));
    }

    /** Replaces the signed-in user's password when the current one is given right; the new one needs 6 or more characters. */
    static Object updatePassword(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        String password = user.get("password").getAsString();
        if (password.isEmpty() || !password.equals(req.param("current_password"))) {
            return error(1002, "Your current password is incorrect");
        }
        if (req.param("new_password").length() < 6) return error(1002, "The new password needs at least 6 characters");
        user.addProperty("password", req.param("new_password"));
        return ok(obj("message", "Your password has been changed"));
    }

    /** Stores the signed-in user's languages (JSON lang) or genres (JSON genres), comma-separated codes of the lists above. */
    static Object updatePreferences(StubServer.Req req) {
        Object signedIn = AuthApi.user(req);
        if (!(signedIn instanceof JsonObject user)) return signedIn;
        for (String key : new String[]{"lang", "genres"}) {
            if (!req.json.has(key)) continue;
            JsonArray known = key.equals("lang") ? store().languages : store().genres;
            for (String code : req.param(key).split(",")) {
                if (!code.isEmpty() && known.asList().stream().noneMatch(item -> code.equals(item.getAsJsonObject().get("code").getAsString()))) {
                    return error(1002, "Unknown " + (key.equals("lang") ? "language: " : "genre: ") + code);
                }
            }
            user.getAsJsonObject("preferences").addProperty(key, req.param(key));
        }
        return ok(obj("message", "Your preferences have been updated"));
    }
}
