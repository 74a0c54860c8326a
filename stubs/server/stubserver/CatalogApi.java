// Stand-in for the catalogue API: filter lists, countries, page texts, placeholder images, the movie and section lists and search.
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
        route(CatalogApi::moviesList, "/api/v1/movies/list", "/vendor/app/api/v1/movies/list");
        route(CatalogApi::moviesOfArtist, "/vendor/app/api/v1/movies/of/artist");
        route(CatalogApi::sectionMetadata, "/vod/api/v2/section/metadata/list");
        route(CatalogApi::sectionData, "/vod/api/v2/section/data", "/vendor/api/v2/section/data");
        route(CatalogApi::search, "/search/app/api/v1/get/results");
        HomeApi.register();
        DetailsApi.register();
    }

    /** A movie page: ?sections= (section codes) and ?genres= (genre codes) narrow it, "all" or none keep all. */
    static Object moviesList(StubServer.Req req) {
        List<String> sections = codes(req.param("sections"));
        Set<String> keys = new HashSet<>();
        for (String code : sections) {
            JsonObject section = find(store().sections, "code", code);
            if (section != null) section.getAsJsonArray("items").forEach(key -> keys.add(key.getAsString()));
        }
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement movie : store().movies) {
            if (sections.isEmpty() || keys.contains(movie.getAsJsonObject().get("code").getAsString())) movies.add(movie.getAsJsonObject());
        }
        return page(select(movies, req.param("lang"), req.param("genres"), req.param("sort")), req, "movies");
    }

    /** A movie page of one cast member (?artist_code=), narrowed and sorted as movies/list. */
    static Object moviesOfArtist(StubServer.Req req) {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement movie : store().movies) {
            for (JsonElement member : movie.getAsJsonObject().getAsJsonArray("newCastCrew")) {
                if (member.getAsJsonObject().get("code").getAsString().equals(req.param("artist_code"))) {
                    movies.add(movie.getAsJsonObject());
                    break;
                }
            }
        }
        return page(select(movies, req.param("lang"), req.param("genres"), req.param("sort")), req, "movies");
    }

    /** The sections of the page ?target_page= that hold anything in the languages of ?lang=. */
    static Object sectionMetadata(StubServer.Req req) {
        List<Object> sections = new ArrayList<>();
        for (JsonElement element : store().sections) {
            JsonObject section = element.getAsJsonObject();
            if (section.getAsJsonArray("pages").contains(new JsonPrimitive(req.param("target_page")))
                    && !inLanguages(items(section), languages(req.param("lang"))).isEmpty()) {
                sections.add(header(section));
            }
        }
        return StubServer.ok(sections);
    }

    /**
     * One block per code of ?sections=: a section's items, or a TV show's (by id or code) episodes,
     * narrowed by ?lang= and ?genre=, sorted by ?sort= (else by the section's own sort) and paged.
     */
    static Object sectionData(StubServer.Req req) {
        List<Object> blocks = new ArrayList<>();
        for (String code : codes(req.param("sections"))) {
            JsonObject section = find(store().sections, "code", code);
            JsonObject show = section != null ? null : find(store().tvshows, code.matches("\\d+") ? "id" : "code", code);
            if (section == null && show == null) continue;
            String title = (section != null ? section : show).get(section != null ? "title" : "name").getAsString();
            String sort = !req.param("sort").isEmpty() ? req.param("sort") : section != null ? section.get("sort").getAsString() : "oldest";
            List<JsonObject> items = select(section != null ? items(section) : episodes(show), req.param("lang"), req.param("genre"), sort);
            for (JsonObject item : items) item.addProperty("sectionName", title);
            Map<String, Object> block = obj("code", code, "title", title, "dataType", section != null ? section.get("type").getAsString() : "episode");
            block.putAll(page(items, req, "items"));
            blocks.add(block);
        }
        return StubServer.ok(blocks);
    }

    /** The movies and TV shows in the languages of ?lang= whose titles hold every word of ?query=. */
    static Object search(StubServer.Req req) {
        String[] words = req.param("query").toLowerCase().trim().split("\\s+");
        List<Object> results = new ArrayList<>();
        for (JsonArray catalogue : new JsonArray[]{store().movies, store().tvshows}) {
            for (JsonObject item : inLanguages(catalogue, languages(req.param("lang")))) {
                String title = item.get("name").getAsString();
                if (words[0].isEmpty() || !Arrays.stream(words).allMatch(title.toLowerCase()::contains)) continue;
                results.add(obj("display", obj("title", title, "imageUrl", item.get("iconUrl")),
                        "params", obj("entityType", catalogue == store().movies ? "movie" : "tvshow", "code", item.get("code"))));
            }
        }
        return obj("count", results.size(), "results", results);
    }

    /** The codes of a comma list; none for "", "all". */
    static List<String> codes(String list) {
        List<String> codes = new ArrayList<>(Arrays.asList(list.trim().split("\\s*,\\s*")));
        codes.removeAll(Arrays.asList("", "all"));
        return codes;
    }

    /** The entry of a catalogue whose field equals value, or null. */
    static JsonObject find(JsonArray catalogue, String field, String value) {
        for (JsonElement element : catalogue) {
            if (element.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) return element.getAsJsonObject();
        }
        return null;
    }

    /** A section as the app reads it, without its items and pages. */
    static JsonObject header(JsonObject section) {
        JsonObject header = section.deepCopy();
        header.remove("items");
        header.remove("pages");
        return header;
    }

    /** Copies of a section's movies, shows or episodes, in its own order. */
    static List<JsonObject> items(JsonObject section) {
        String type = section.get("type").getAsString();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : type.equals("movie") ? store().movies : store().tvshows) {
            JsonObject item = element.getAsJsonObject();
            if (type.equals("episode")) all.addAll(episodes(item));
            else all.add(type.equals("tvshow") ? show(item) : item.deepCopy());
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement key : section.getAsJsonArray("items")) {
            for (JsonObject item : all) {
                if (item.get(type.equals("episode") ? "id" : "code").getAsString().equals(key.getAsString())) items.add(item);
            }
        }
        return items;
    }

    /** A TV show as lists give it: no seasons, its id also as tvShowId, its seasons count as subtitle, its episodes count. */
    static JsonObject show(JsonObject show) {
        JsonObject copy = show.deepCopy();
        JsonArray seasons = copy.remove("seasons").getAsJsonArray();
        copy.add("tvShowId", show.get("id"));
        copy.addProperty("subtitle", seasons.size() + (seasons.size() == 1 ? " Season" : " Seasons"));
        copy.addProperty("episodesCount", episodes(show).size());
        return copy;
    }

    /** Every episode of a show, season by season, each with its show's id, name, language, genre and views. */
    static List<JsonObject> episodes(JsonObject show) {
        List<JsonObject> episodes = new ArrayList<>();
        JsonArray seasons = show.getAsJsonArray("seasons");
        for (int s = 0; s < seasons.size(); s++) {
            JsonObject season = seasons.get(s).getAsJsonObject();
            for (JsonElement element : season.getAsJsonArray("episodes")) {
                JsonObject episode = element.getAsJsonObject().deepCopy();
                episode.add("tvShowId", show.get("id"));
                episode.add("tvShowName", show.get("name"));
                episode.add("seasonId", season.get("id"));
                episode.addProperty("seasonNumber", s + 1);
                episode.addProperty("subtitle", "S" + (s + 1) + " E" + episode.get("number").getAsInt());
                for (String key : new String[]{"language", "langCode", "genre", "views"}) episode.add(key, show.get(key));
                episodes.add(episode);
            }
        }
        return episodes;
    }

    /** The items in the languages of lang ("te,hi"; "all") and of a genre of genres ("drama,family"; "all"), sorted. */
    static List<JsonObject> select(List<JsonObject> items, String lang, String genreCodes, String sort) {
        List<String> genres = codes(genreCodes);
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject item : inLanguages(items, languages(lang))) {
            if (genres.isEmpty() || genres.stream().anyMatch(code -> {
                JsonObject genre = find(store().genres, "code", code);
                return genre != null && hasGenre(item, genre);
            })) selected.add(item);
        }
        Comparator<JsonObject> order = order(sort);
        if (order != null) selected.sort(order);
        return selected;
    }

    /** The order of a sort code of filters.json, or "oldest"; null (as given) for any other. */
    static Comparator<JsonObject> order(String sort) {
        switch (sort) {
            case "popular": return Comparator.comparingLong((JsonObject item) -> number(item, "views")).reversed();
            case "rating": return Comparator.comparingLong((JsonObject item) -> number(item, "rating")).reversed();
            case "a-z": return Comparator.comparing(item -> item.get("name").getAsString().toLowerCase());
            case "latest": return Comparator.comparingLong(CatalogApi::date).reversed();
            case "oldest": return Comparator.comparingLong(CatalogApi::date);
            default: return null;
        }
    }

    static long number(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsLong() : 0;
    }

    /** A movie's release date, or a show's or episode's telecast date. */
    static long date(JsonObject item) {
        return number(item, item.has("releaseDate") ? "releaseDate" : "telecastDate");
    }

    static Map<String, Object> page(List<?> items, StubServer.Req req, String key) {
        return page(items, req, key, 10);
    }

    /**
     * The page after ?last_index= (the index of the last item sent before; -1 or none for the first
     * page) of ?count= items (size if none): {count, lastIndex, key: items}. lastIndex is the index
     * of its last item, or last_index again when nothing is left.
     */
    static Map<String, Object> page(List<?> items, StubServer.Req req, String key, int size) {
        int from = Math.max(0, intParam(req, "last_index", -1) + 1);
        List<?> page = items.subList(Math.min(from, items.size()), Math.min(items.size(), from + Math.max(0, intParam(req, "count", size))));
        return obj("count", page.size(), "lastIndex", from + page.size() - 1, key, page);
    }

    static int intParam(StubServer.Req req, String name, int otherwise) {
        try {
            return Integer.parseInt(req.param(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The language codes of ?lang= ("te,hi"); null for all ("", "all"). */
    static Set<String> languages(String lang) {
        Set<String> codes = new HashSet<>(Arrays.asList(lang.toLowerCase().split("\\s*,\\s*")));
        codes.removeAll(Arrays.asList("", "all"));
        return codes.isEmpty() ? null : codes;
    }

    /** The entries of a catalogue in the given languages (null: all). */
    static List<JsonObject> inLanguages(Iterable<? extends JsonElement> catalogue, Set<String> languages) {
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
     * the languages of ?lang=. Each filter's items are {code, name[, backGroundImageUrl]}.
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
                    sections.add(obj("code", section.get("code"), "name", section.get("title")));
                    break;
                }
            }
        }
        List<Object> genres = new ArrayList<>();
        for (JsonElement element : store().genres) {
            JsonObject genre = element.getAsJsonObject();
            if (shown.stream().anyMatch(item -> hasGenre(item, genre))) {
                genres.add(genre);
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
