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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.consent.ViewAllFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** TV-show details (TvShowDetailsFragment in DetailsFragmentHelperActivity). */
@RunWith(RobolectricTestRunner.class)
public class TvShowDetailsTest {

    @Test
    public void aShowFromTheTvTabShowsItsSeasonsAndEpisodesAndPlaysThem() throws Exception {
        Activity home = home("asha@mail.example");
        StubServer.giveSubscription("asha@mail.example", 301);
        home.findViewById(R.id.nav_tvshows).performClick();
        Launch.follow(home);
        tap(Launch.visibleFragments(home).get(0).getView(), "Temple Road");
        Activity details = Launch.follow(home);
        List<String> texts = Launch.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Temple Road", "Season 1", "Drama, Romance", "Tamil", "4 Episodes",
                "2 Seasons", "2 Episodes", "Jasmine", "Marigold")));

        assertEquals("Watch Now", button(details));
        Intent play = watchNow(details);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("tvshow", play.getStringExtra("type"));
        assertEquals("20411", play.getStringExtra("episodeId"));
        assertEquals("Season 1 | Episode 1", play.getStringExtra("tvshowEpisode"));
        // The TV tab's section names the category the player reports.
        assertEquals("originals", ((PlayerData) play.getSerializableExtra("PlayerData")).getCategory());

        ((Spinner) details.findViewById(R.id.spinner_seasons)).setSelection(1);
        Launch.follow(details);
        texts = Launch.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Season 2", "Notice", "Petition")));
        assertFalse(texts.contains("Jasmine"));
        assertEquals("20421", watchNow(details).getStringExtra("episodeId"));
        tap(details.findViewById(R.id.episodesRecyclerView), "Petition");
        play = next();
        assertEquals("20422", play.getStringExtra("episodeId"));
        assertEquals("1", play.getStringExtra("fromdetails"));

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
        prefs().setMobileStatus(1);
        comeBack(details, signIn);
        assertEquals("Subscribe to Watch", button(details));
        Intent pricing = watchNow(details);
        assertEquals("nav_pricing_page", pricing.getStringExtra("load_fragment"));
        assertEquals("201", pricing.getStringExtra("playingcontentid"));
        assertEquals("S", pricing.getStringExtra("playingcontentsource"));
    }

    @Test
    public void scrollingThePageLoadsTheSeasonsNextEpisodes() throws Exception {
        Activity details = details(home(null), "tvshow", "kitchen-kings", "yuppflix_search");
        List<String> texts = Launch.texts(details);
        assertTrue(texts.contains("Family Recipe"));
        assertFalse(texts.contains("Closing Time"));
        details.findViewById(R.id.observableScrollView).scrollTo(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launch.follow(details);
        assertTrue(Launch.texts(details).contains("Closing Time"));
    }
}
