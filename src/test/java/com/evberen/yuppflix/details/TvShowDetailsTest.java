/*
 * Checks TV-show pages: seasons in a spinner, each season's episodes with further pages loaded on
 * scroll, Watch Now and episode taps starting the player, and the sign-in and subscription path.
 * Some tests edit a show's data through show() before the page requests it, or wrap the details
 * route handler in StubServer. Two tests hold AsyncTask work or remove the network, to show that a
 * season switch during a request, or a failed season load, leaves the page consistent. Helpers
 * come from MovieDetailsTest, so each test starts from its install and home set-up.
 */
package com.evberen.yuppflix.details;

import static com.evberen.yuppflix.details.MovieDetailsTest.button;
import static com.evberen.yuppflix.details.MovieDetailsTest.comeBack;
import static com.evberen.yuppflix.details.MovieDetailsTest.details;
import static com.evberen.yuppflix.details.MovieDetailsTest.home;
import static com.evberen.yuppflix.details.MovieDetailsTest.next;
import static com.evberen.yuppflix.details.MovieDetailsTest.prefs;
import static com.evberen.yuppflix.details.MovieDetailsTest.tap;
import static com.evberen.yuppflix.details.MovieDetailsTest.watchNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.HomeTabTest;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.consent.ViewAllFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** TV-show details (TvShowDetailsFragment in DetailsFragmentHelperActivity). */
@RunWith(RobolectricTestRunner.class)
public class TvShowDetailsTest {

    @Test
    public void aShowFromTheTvTabShowsItsSeasonsAndEpisodesAndPlaysThem() throws Exception {
        Activity home = home("asha@mail.example");
        // The subscription is granted after launch but before the page opens, so the details load
        // already sees it.
        StubServer.giveSubscription("asha@mail.example", 301);
        // Opens the TV tab; tapping the title there opens details with that tab's section as its
        // origin.
        home.findViewById(R.id.nav_tvshows).performClick();
        Launch.follow(home);
        tap(Launch.visibleFragments(home).get(0).getView(), "Temple Road");
        Activity details = Launch.follow(home);
        List<String> texts = Launch.texts(details);
        // The page opens on season 1, so its episodes are listed along with the show-wide texts.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Temple Road", "Season 1", "Drama, Romance", "Tamil", "4 Episodes",
                "2 Seasons", "2 Episodes", "Jasmine", "Marigold")));

        assertEquals("Watch Now", button(details));
        Intent play = watchNow(details);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("tvshow", play.getStringExtra("type"));
        // Watch Now plays the selected season's first episode, 20411, labelled by its season and
        // episode numbers.
        assertEquals("20411", play.getStringExtra("episodeId"));
        assertEquals("Season 1 | Episode 1", play.getStringExtra("tvshowEpisode"));
        // The TV tab's section names the category the player reports.
        assertEquals("originals", ((PlayerData) play.getSerializableExtra("PlayerData")).getCategory());

        ((Spinner) details.findViewById(R.id.spinner_seasons)).setSelection(1);
        // Selecting index 1 switches to season 2; follow waits for that season's episodes.
        Launch.follow(details);
        texts = Launch.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Season 2", "Notice", "Petition")));
        // Season 1's episodes are replaced, not added to.
        assertFalse(texts.contains("Jasmine"));
        // Watch Now follows the selected season and now plays its first episode, 20421.
        assertEquals("20421", watchNow(details).getStringExtra("episodeId"));
        tap(details.findViewById(R.id.episodesRecyclerView), "Petition");
        play = next();
        assertEquals("20422", play.getStringExtra("episodeId"));
        // Tapping an episode in the list starts the player for that episode directly, with
        // "fromdetails" set to "1".
        assertEquals("1", play.getStringExtra("fromdetails"));

        // View All lists every episode of both seasons in one ViewAllFragment.
        details.findViewById(R.id.episodeViewAll).performClick();
        Activity all = Launch.follow(details);
        assertTrue(Launch.visibleFragments(all).get(0) instanceof ViewAllFragment);
        assertTrue(Launch.texts(all).containsAll(Arrays.asList("Jasmine", "Marigold", "Notice", "Petition")));
    }

    @Test
    public void signedOutWatchNowSignsInAndComesBackToTheSubscriptionPath() throws Exception {
        Activity details = details(home(null), "tvshow", "city-lights", "yuppflix_search");
        assertEquals("Sign In to Watch", button(details));
        Intent signIn = watchNow(details);
        assertEquals("nav_signin_fromDetails", signIn.getStringExtra("load_fragment"));
        prefs().setSessionId(StubServer.signIn(MovieDetailsTest.BOX, "asha@mail.example"));
        // Mobile status 1 is stored with the session, so Watch Now goes to pricing rather than the
        // OTP step that status 0 leads to in the movie test.
        prefs().setMobileStatus(1);
        comeBack(details, signIn);
        assertEquals("Subscribe to Watch", button(details));
        Intent pricing = watchNow(details);
        assertEquals("nav_pricing_page", pricing.getStringExtra("load_fragment"));
        // This show goes to the pricing page as content "201" from source "S".
        assertEquals("201", pricing.getStringExtra("playingcontentid"));
        assertEquals("S", pricing.getStringExtra("playingcontentsource"));
    }

    @Test
    public void anotherSeasonsDescriptionExpandsToItsOwnText() throws Exception {
        Activity home = home(null);
        JsonArray seasons = show("temple-road").getAsJsonArray("seasons");
        for (int i = 0; i < 2; i++) {
            // Both seasons get a three-line text starting with their own number, long enough to
            // collapse, so the expanded text shows which season it came from.
            seasons.get(i).getAsJsonObject().addProperty("description", "Season " + (i + 1) + " at the temple road stalls.\n"
                    + "Traders, pilgrims and neighbours argue over the lanes, the flowers and the rents.\n"
                    + "A new road is planned through the market, and old friendships are tested.");
        }
        // The edits are made to the object show() returns, before the page is opened.
        Activity details = details(home, "tvshow", "temple-road", "yuppflix_search");
        ((Spinner) details.findViewById(R.id.spinner_seasons)).setSelection(1);
        Launch.follow(details);
        // Expanding after the switch must show season 2's own text, not the one loaded first for
        // season 1.
        String expanded = MovieDetailsTest.toggle((TextView) details.findViewById(R.id.tvShowDescription));
        assertTrue(expanded, expanded.startsWith("Season 2 at the temple road stalls"));
    }

    @Test
    public void aDetailsAnswerWhoseSelectedSeasonIsUnknownStillShowsTheShow() throws Exception {
        Activity home = home(null);
        // The static route map is read by reflection. The handler is wrapped in place and restored
        // in finally, so later tests get the original answer.
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "ROUTES");
        String path = "/media/app/api/v2/tvshows/tvshow/details";
        StubServer.Handler answer = routes.get(path);
        routes.put(path, req -> {
            // Calls the original handler, then sets selectedSeasonId in its response to 1, which
            // the test treats as an unknown season.
            Map<String, Map<String, Object>> details = (Map<String, Map<String, Object>>) answer.handle(req);
            details.get("response").put("selectedSeasonId", 1);
            return details;
        });
        try {
            List<String> texts = Launch.texts(details(home, "tvshow", "temple-road", "yuppflix_search"));
            // The page must still show the show and season 1's episodes.
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Temple Road", "Jasmine", "Marigold")));
        } finally {
            routes.put(path, answer);
        }
    }

    @Test
    public void aPageStillLoadingForTheSeasonLeftIsNotAddedToTheSeasonChosen() throws Exception {
        Activity home = home(null);
        // Season 1 gets two more episodes: a first page of 3, then a second.
        JsonArray episodes = show("temple-road").getAsJsonArray("seasons").get(0).getAsJsonObject().getAsJsonArray("episodes");
        for (String[] extra : new String[][]{{"20413", "3", "Lotus"}, {"20414", "4", "Tulsi"}}) {
            // Copies of the first episode, given new ids, numbers and names, raise season 1 to
            // four episodes. A first page of 3 ends with Lotus, which leaves Tulsi for the second
            // request. deepCopy keeps the original episode unchanged.
            JsonObject episode = episodes.get(0).getAsJsonObject().deepCopy();
            episode.addProperty("id", Integer.parseInt(extra[0]));
            episode.addProperty("number", Integer.parseInt(extra[1]));
            episode.addProperty("name", extra[2]);
            episodes.add(episode);
        }
        Activity details = details(home, "tvshow", "temple-road", "yuppflix_search");
        Spinner seasons = details.findViewById(R.id.spinner_seasons);
        seasons.setSelection(1);
        Launch.follow(details);
        seasons.setSelection(0);
        Launch.follow(details);

        // The end of season 1 asks for its next page; season 2 is chosen before it answers.
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            // Scrolling to 300 reaches the end of the list. A second of main-looper time lets the
            // scroll trigger the request, and exactly one must be held.
            details.findViewById(R.id.observableScrollView).scrollTo(0, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, requests.size());
            seasons.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Clearing the override restores normal execution even if an assertion failed above,
            // and the held request is then run by hand.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Season 1's next page completes only after season 2 is chosen.
        requests.get(0).run();
        Launch.follow(details);
        List<String> texts = Launch.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Notice", "Petition")));
        // Tulsi would appear only if season 1's late page had been added to season 2's list.
        assertFalse(texts.toString(), texts.contains("Tulsi"));
    }

    @Test
    public void watchNowOnASeasonThatFailedToLoadDoesNotCrash() throws Exception {
        Activity home = home("asha@mail.example");
        StubServer.giveSubscription("asha@mail.example", 301);
        Activity details = details(home, "tvshow", "temple-road", "yuppflix_search");
        assertEquals("Watch Now", button(details));
        ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, season 2's load fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((Spinner) details.findViewById(R.id.spinner_seasons)).setSelection(1);
        Launch.follow(details);
        // With no episodes loaded for the chosen season, Watch Now starts nothing, so next()
        // returns null.
        assertNull(watchNow(details));
    }

    /** A show of the stand-in server's data, to change before its page opens. */
    private static JsonObject show(String code) {
        for (JsonElement show : HomeTabTest.stored("tvshows")) {
            // Matches by "code" and fails the test if no stored show has it.
            if (show.getAsJsonObject().get("code").getAsString().equals(code)) return show.getAsJsonObject();
        }
        throw new AssertionError("no show " + code);
    }

    @Test
    public void scrollingThePageLoadsTheSeasonsNextEpisodes() throws Exception {
        Activity details = details(home(null), "tvshow", "kitchen-kings", "yuppflix_search");
        List<String> texts = Launch.texts(details);
        assertTrue(texts.contains("Family Recipe"));
        // Closing Time is past this show's first page of episodes.
        assertFalse(texts.contains("Closing Time"));
        details.findViewById(R.id.observableScrollView).scrollTo(0, 300);
        // One second of main-looper time lets the scroll ask for the next page, and follow waits
        // for the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launch.follow(details);
        assertTrue(Launch.texts(details).contains("Closing Time"));
    }
}
