// Stand-in for the playback API: movie and episode streams, next episodes, and the analytics collector.
package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlayerApi {

    private PlayerApi() {
    }

    static void register() {
        route(PlayerApi::movieStream, "/media/video/api/v1/movies/movie/stream", "/catalog/api/v1/movies/movie/stream",
                "/service/app/api/v1/movies/movie/stream");
        route(PlayerApi::poll, "/media/api/v2/tvshows/poll");
        route(PlayerApi::nextEpisodes, "/media/video/api/v2/tvshows/next/episodes");
        route(PlayerApi::collect, "/analytics/v1/aggregation/aggregate");
    }

    /** The stream of the movie of ?id=. */
    static Object movieStream(StubServer.Req req) {
        JsonObject movie = null;
        for (JsonElement element : store().movies) {
            if (element.getAsJsonObject().get("id").getAsString().equals(req.param("id"))) movie = element.getAsJsonObject();
        }
        return stream(req, movie, null);
    }

    /**
     * The JSON body's data and metadata are JSON texts (the app's payload crypto passes them through
     * when it has no key); metadata.request names the call: tvshow/stream/request, the stream of
     * data.episode_id.
     */
    static Object poll(StubServer.Req req) {
        JsonObject data, metadata;
        try {
            data = JsonParser.parseString(req.param("data")).getAsJsonObject();
            metadata = JsonParser.parseString(req.param("metadata")).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "The request could not be read");
        }
        if (!metadata.has("request") || !metadata.get("request").getAsString().equals("tvshow/stream/request")) {
            return error(400, "Unknown request");
        }
        String episodeId = data.has("episode_id") ? data.get("episode_id").getAsString() : "";
        return stream(req, showOf(episodeId), episodeId);
    }

    /**
     * A title's stream, for a free title (as the details' Watch Now says), or for a signed-in user
     * whose number is verified and who has an active package; else the error codes PlayerActivity
     * branches on: 1 signed out, -14 number not verified, 10 no package.
     */
    static Object stream(StubServer.Req req, JsonObject title, String episodeId) {
        if (req.session() == null) return StubServer.Reply.expired();
        if (title == null) return error(404, "This title is not available");
        boolean subscribed = false;
        if (!(title.has("free") && title.get("free").getAsBoolean())) {
            Object signedIn = AuthApi.user(req);
            if (!(signedIn instanceof JsonObject user)) return signedIn;
            if (user.get("mobileStatus").getAsInt() != 1) return error(-14, "Please verify your mobile number to watch");
            subscribed = store().cardStatus(user) == 1;
            if (!subscribed) return error(10, "Subscribe to watch " + title.get("name").getAsString());
        }
        // The stream address is built from the title's code, plus the episode id when there is
        // one, on a reserved example domain, so nothing can be played from it, unlike the stream
        // addresses a live service hands out.
        String url = "https://www.tvportal.example/streams/" + title.get("code").getAsString()
                + (episodeId == null ? "" : "/" + episodeId) + "/master.m3u8";
        return ok(obj("hasSubscription", subscribed, "streams", Collections.singletonList(obj("url", url, "sType", "hls"))));
    }

    /** Up to ?count= episodes that follow ?episode_id= in its show, across seasons. */
    static Object nextEpisodes(StubServer.Req req) {
        if (req.session() == null) return StubServer.Reply.expired();
        JsonObject show = showOf(req.param("episode_id"));
        if (show == null) return error(404, "No such episode");
        List<Map<String, Object>> episodes = episodes(show);
        int at = 0;
        while (!episodes.get(at).get("id").toString().equals(req.param("episode_id"))) at++;
        List<Map<String, Object>> next = episodes.subList(at + 1, Math.min(episodes.size(), at + 1 + Integer.parseInt(req.param("count"))));
        return ok(obj("count", next.size(), "episodes", next));
    }

    /** The show of tvshows.json holding the episode with this id, or null. */
    static JsonObject showOf(String episodeId) {
        for (JsonElement show : store().tvshows) {
            for (JsonElement season : show.getAsJsonObject().getAsJsonArray("seasons")) {
                for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (episode.getAsJsonObject().get("id").getAsString().equals(episodeId)) return show.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A show's episodes in order, season by season, in the fields of the app's Show. */
    static List<Map<String, Object>> episodes(JsonObject show) {
        List<Map<String, Object>> episodes = new ArrayList<>();
        int seasonNumber = 0;
        for (JsonElement element : show.getAsJsonArray("seasons")) {
            JsonObject season = element.getAsJsonObject();
            seasonNumber++;
            for (JsonElement item : season.getAsJsonArray("episodes")) {
                JsonObject episode = item.getAsJsonObject();
                episodes.add(obj("id", episode.get("id"), "tvShowId", show.get("id"), "name", episode.get("name"),
                        "tvShowName", show.get("name"), "seasonId", season.get("id"), "seasonNumber", seasonNumber,
                        "number", episode.get("number"), "subtitle", "S" + seasonNumber + " E" + episode.get("number"),
                        "description", episode.get("description"), "iconUrl", episode.get("iconUrl"),
                        "telecastDate", episode.get("telecastDate"), "rating", episode.get("rating"), "genre", show.get("genre"),
                        "language", show.get("language"), "langCode", show.get("langCode")));
            }
        }
        return episodes;
    }

    /**
     * The analytics collector: records each event or heartbeat that arrives (the fields of its data,
     * and its akey under "akey"), and answers HTTP 403 when the akey is not serviceinfo's auth_key.
     */
    static Object collect(StubServer.Req req) {
        Map<String, String> event = new LinkedHashMap<>();
        for (String pair : req.param("data").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                event.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        event.put("akey", req.param("akey"));
        store().analytics.add(event);
        boolean known = req.param("akey").equals(store().service.getAsJsonObject("serviceinfo").get("auth_key").getAsString());
        return known ? obj("status", 1) : StubServer.Reply.json(403, error(403, "Unknown akey"));
    }
}
