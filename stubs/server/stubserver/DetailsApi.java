// Stand-in for the details API: movie details, TV-show details and a season's episodes, with what Watch Now may do.
package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;
import static stubserver.StubServer.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class DetailsApi {

    /** Episodes per page when the request names no count: few, so that the stand-in's short seasons page too. */
    static final int EPISODES_PAGE = 3;
    /** The play button's text for each status: 0 sign in, 1 play, 2 subscribe. */
    static final String[] BUTTON_TEXTS = {"Sign In to Watch", "Watch Now", "Subscribe to Watch"};

    private DetailsApi() {
    }

    static void register() {
        route(DetailsApi::movieDetails, "/api/v1/movies/movie/details");
        route(DetailsApi::showDetails, "/media/app/api/v2/tvshows/tvshow/details");
        route(DetailsApi::episodes, "/media/app/api/v2/tvshows/tvshow/episodes");
    }

    /**
     * What Watch Now may do: 1 play (a free title, or a signed-in user with a subscription), 0 sign
     * in (no signed-in session), 2 subscribe (signed in, no subscription): {status, text[, episodeId]}.
     */
    static Map<String, Object> playButton(StubServer.Req req, JsonObject title, JsonElement episodeId) {
        Store.Session session = req.session();
        JsonObject user = session == null || session.userId == null ? null : store().userBy("userId", session.userId);
        boolean free = title.has("free") && title.get("free").getAsBoolean();
        int status = free || user != null && store().cardStatus(user) == 1 ? 1 : user == null ? 0 : 2;
        Map<String, Object> button = obj("status", status, "text", BUTTON_TEXTS[status]);
        if (episodeId != null) button.put("episodeId", episodeId);
        return button;
    }

    /** The movie of ?code=, the movies sharing a genre with it (most watched first) and its play button. */
    static Object movieDetails(StubServer.Req req) {
        JsonObject movie = CatalogApi.find(store().movies, "code", req.param("code"));
        if (movie == null) return error(404, "This movie is not available");
        List<JsonObject> alike = new ArrayList<>();
        for (JsonElement other : store().movies) if (other != movie && sharesGenre(movie, other.getAsJsonObject())) alike.add(other.getAsJsonObject());
        return ok(obj("movieDetails", movie,
                "recommendations", CatalogApi.page(CatalogApi.select(alike, "all", "", "popular"), req, "movies"),
                "playButtonInfo", playButton(req, movie, null)));
    }

    /**
     * The show of ?code=: its info, its seasons (oldest first for ?sort=oldest, else newest first),
     * each with a play button for its first episode, the first season's first page of episodes
     * and the shows sharing a genre with it.
     */
    static Object showDetails(StubServer.Req req) {
        JsonObject show = CatalogApi.find(store().tvshows, "code", req.param("code"));
        if (show == null) return error(404, "This show is not available");
        List<JsonElement> seasons = new ArrayList<>();
        show.getAsJsonArray("seasons").forEach(seasons::add);
        if (!req.param("sort").equals("oldest")) Collections.reverse(seasons);
        List<Object> seasonsInfo = new ArrayList<>();
        for (JsonElement element : seasons) {
            JsonObject season = element.getAsJsonObject().deepCopy();
            JsonArray episodes = season.remove("episodes").getAsJsonArray();
            season.addProperty("episodesCount", episodes.size());
            season.addProperty("subtitle", episodes.size() + (episodes.size() == 1 ? " Episode" : " Episodes"));
            seasonsInfo.add(obj("seasonDetails", season, "playButtonInfo", playButton(req, show, episodes.get(0).getAsJsonObject().get("id"))));
        }
        JsonElement selected = seasons.get(0).getAsJsonObject().get("id");
        List<JsonObject> alike = new ArrayList<>();
        for (JsonElement other : store().tvshows) if (other != show && sharesGenre(show, other.getAsJsonObject())) alike.add(CatalogApi.show(other.getAsJsonObject()));
        return ok(obj("info", CatalogApi.show(show), "selectedSeasonId", selected, "seasonsInfo", seasonsInfo,
                "selectedSeasonEpisodes", CatalogApi.page(seasonEpisodes(show, selected.getAsString(), req.param("sort")), req, "episodes", EPISODES_PAGE),
                "recommendations", alike));
    }

    /** A page of the episodes of season ?season_id= of show ?tvshow_id=, in episode order for ?sort=oldest, else newest first. */
    static Object episodes(StubServer.Req req) {
        JsonObject show = CatalogApi.find(store().tvshows, "id", req.param("tvshow_id"));
        List<JsonObject> episodes = show == null ? List.of() : seasonEpisodes(show, req.param("season_id"), req.param("sort"));
        if (episodes.isEmpty()) return error(404, "This season is not available");
        return ok(CatalogApi.page(episodes, req, "episodes", EPISODES_PAGE));
    }

    static List<JsonObject> seasonEpisodes(JsonObject show, String seasonId, String sort) {
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonObject episode : CatalogApi.episodes(show)) if (episode.get("seasonId").getAsString().equals(seasonId)) episodes.add(episode);
        if (!sort.equals("oldest")) Collections.reverse(episodes);
        return episodes;
    }

    static boolean sharesGenre(JsonObject title, JsonObject other) {
        for (JsonElement genre : store().genres) {
            if (CatalogApi.hasGenre(title, genre.getAsJsonObject()) && CatalogApi.hasGenre(other, genre.getAsJsonObject())) return true;
        }
        return false;
    }
}
