// Stand-in for the catalogue API: filter lists, countries, page texts and placeholder images.
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class CatalogApi {

    private CatalogApi() {
    }

    static void register() {
        route(req -> filters(req, store().movies, "movies"), "/media/app/api/v1/movies/filters/list");
        route(req -> filters(req, store().tvshows, "tvshows"), "/media/app/api/v1/tvshows/filters/list");
        route(CatalogApi::countries, "/catalog/api/v1/static/content/countries/info");
        route(req -> page(store().pages.get("intro"), req.param("country")), "/catalog/api/v1/static/content/intro");
        route(req -> new StubServer.Reply(200, "image/png", image("png", req.path)), "/images/");
    }

    /** The language codes of ?lang= ("te,hi"); null for all ("", "all"). */
    static Set<String> languages(String lang) {
        Set<String> codes = new HashSet<>(Arrays.asList(lang.toLowerCase().split("\\s*,\\s*")));
        codes.removeAll(Arrays.asList("", "all"));
        return codes.isEmpty() ? null : codes;
    }

    /** The entries of a catalogue in the given languages (null: all). */
    static List<JsonObject> inLanguages(JsonArray catalogue, Set<String> languages) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalogue) {
            JsonObject item = element.getAsJsonObject();
            if (languages == null || languages.contains(item.get("langCode").getAsString())) found.add(item);
        }
        return found;
    }

    /** Whether an entry's genre text ("Drama, Family") names the genre of genres.json. */
    static boolean hasGenre(JsonObject item, JsonObject genre) {
        for (String name : item.get("genre").getAsString().split("\\s*,\\s*")) {
            if (name.equalsIgnoreCase(genre.get("name").getAsString())) return true;
        }
        return false;
    }

    /**
     * The sort options, and the categories (sections of this page) and genres that hold anything in
     * the languages of ?lang=. Each filter's items are {code, title[, image]}.
     */
    static Object filters(StubServer.Req req, JsonArray catalogue, String pageName) {
        List<JsonObject> shown = inLanguages(catalogue, languages(req.param("lang")));
        Set<String> keys = new HashSet<>();
        for (JsonObject item : shown) {
            keys.add(item.get("code").getAsString());
            for (JsonElement season : item.has("seasons") ? item.getAsJsonArray("seasons") : new JsonArray()) {
                for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    keys.add(episode.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        List<Object> sections = new ArrayList<>();
        for (JsonElement element : store().sections) {
            JsonObject section = element.getAsJsonObject();
            if (!section.getAsJsonArray("pages").contains(new JsonPrimitive(pageName))) continue;
            for (JsonElement key : section.getAsJsonArray("items")) {
                if (keys.contains(key.getAsString())) {
                    sections.add(obj("code", section.get("code"), "title", section.get("title")));
                    break;
                }
            }
        }
        List<Object> genres = new ArrayList<>();
        for (JsonElement element : store().genres) {
            JsonObject genre = element.getAsJsonObject();
            if (shown.stream().anyMatch(item -> hasGenre(item, genre))) {
                genres.add(obj("code", genre.get("code"), "title", genre.get("name"), "image", genre.get("backGroundImageUrl")));
            }
        }
        return obj("filters", Arrays.asList(
                obj("code", "sort", "items", store().filters.get("sort")),
                obj("code", "sections", "items", sections),
                obj("code", "genre", "items", genres)));
    }

    /** Every country, by name: {country, countryCode, mobileCode, flagIcon}. */
    static Object countries(StubServer.Req req) {
        List<Map<String, Object>> countries = new ArrayList<>();
        for (JsonElement element : store().countries) {
            JsonObject country = element.getAsJsonObject();
            countries.add(obj("country", country.get("country"), "countryCode", country.get("countryCode"),
                    "mobileCode", country.get("mobileCode"), "flagIcon", country.get("flagIcon")));
        }
        countries.sort(Comparator.comparing(country -> ((JsonElement) country.get("country")).getAsString()));
        return countries;
    }

    /** A page text of pages.json with %country% replaced by the name of the country of ?country=. */
    static JsonElement page(JsonElement page, String countryCode) {
        JsonObject country = store().country(countryCode);
        String name = country == null ? "your country" : country.get("country").getAsString();
        return JsonParser.parseString(page.toString().replace("%country%", name));
    }

    /** A small image of one colour, chosen by the seed, so every placeholder shows. */
    static byte[] image(String format, String seed) throws Exception {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.5f, 0.6f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
