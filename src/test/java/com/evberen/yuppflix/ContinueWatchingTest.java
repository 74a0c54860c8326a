/*
 * Checks the Continue Watching row of the TV Shows tab, using TvShowsTabTest's helpers to open
 * Home and the tab and to read rows and cards. save sets the percentage and position on the
 * PlayerData, then stores it with AppUtils.saveWatchListItem for the stored user id, with at as
 * the save time. Each test opens Home again after saving, so the tab builds its rows from what was
 * stored.
 */
package com.evberen.yuppflix;

import static com.evberen.yuppflix.TvShowsTabTest.cards;
import static com.evberen.yuppflix.TvShowsTabTest.headers;
import static com.evberen.yuppflix.TvShowsTabTest.item;
import static com.evberen.yuppflix.TvShowsTabTest.list;
import static com.evberen.yuppflix.TvShowsTabTest.openHome;
import static com.evberen.yuppflix.TvShowsTabTest.openTab;
import static com.evberen.yuppflix.TvShowsTabTest.shown;
import static com.evberen.yuppflix.TvShowsTabTest.started;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.dao.UserWatchListEntity2Dao;
import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.tvshowdetails.TvShowsFragment;
import com.evberen.yuppflix.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinueWatchingTest {

    @Test
    public void anEpisodeWatchedPartWayComesFirstAndATapResumesIt() throws Exception {
        Activity home = openHome();
        RecyclerView rows = list(openTab(home, R.id.nav_tvshows, TvShowsFragment.class), R.id.allTVShowsRecyclerView);
        // the user plays the newest episode and leaves at 40%: the player saves what the tab handed it
        item(cards(rows, 2), 0).performClick();
        // The PlayerData the tab passed to the player is saved with 40 percent and position
        // 125000.
        save(home, (PlayerData) started().getSerializableExtra("PlayerData"), 40, 125000L, System.currentTimeMillis());

        home = openHome();
        rows = list(openTab(home, R.id.nav_tvshows, TvShowsFragment.class), R.id.allTVShowsRecyclerView);
        // The new row goes ahead of the three existing ones.
        assertEquals(asList("Continue Watching", "Originals", "Popular Shows", "Latest Episodes"), headers(rows));
        RecyclerView watching = cards(rows, 0);
        assertEquals(asList("Temple Road"), shown(watching, R.id.tvShowName));
        assertEquals(asList("S2 E2"), shown(watching, R.id.episodeNumber));
        // The bar shows the saved percentage.
        assertEquals(40, ((ProgressBar) item(watching, 0).findViewById(R.id.streamProgress)).getProgress());

        item(watching, 0).performClick();
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The intent marks the start as continue-watching and names episode 20422.
        assertEquals("episode_continue_watching", play.getStringExtra("type"));
        assertEquals("20422", play.getStringExtra("episodeId"));
        // The saved position is handed to the player for resuming.
        assertEquals(Long.valueOf(125000L), ((PlayerData) play.getSerializableExtra("PlayerData")).getPlayPosition());
    }

    @Test
    public void theRowKeepsTheTenNewestShowsAndForgetsOlderOnes() throws Exception {
        Activity home = openHome();
        for (int show = 1; show <= 11; show++) {
            PlayerData episode = new PlayerData();
            // Ids are show*100+1, e.g. 101 for show 1, so each show has one episode.
            episode.setId("" + (show * 100 + 1));
            episode.setTvShowId("" + show);
            episode.setTvShowName("Show " + show);
            episode.setTelecastDate(1700000000000L);
            // Saved at 1000*show, so show 11 is the newest and show 1 the oldest.
            save(home, episode, 50, 60000L, 1000L * show);
        }

        home = openHome();
        RecyclerView watching = cards(list(openTab(home, R.id.nav_tvshows, TvShowsFragment.class), R.id.allTVShowsRecyclerView), 0);
        // Eleven saved, ten kept: show 1, the oldest, is gone.
        assertEquals(10, watching.getAdapter().getItemCount());
        assertEquals("Show 11", shown(watching, R.id.tvShowName).get(0));
        UserWatchListEntity2Dao rows = ((DemoApplication) home.getApplication()).getDaoSession().getUserWatchListEntity2Dao();
        assertEquals(10, rows.count());
        // No row with key 1 is left in the database, so old rows are deleted, not merely hidden.
        assertEquals(null, rows.load(1L));
    }

    /** Saves progress as PlayerFragment.saveProgress does for an episode left part-way. */
    private static void save(Activity activity, PlayerData episode, int percent, long position, long at) {
        episode.setPlayedPercentage(percent);
        episode.setPlayPosition(position);
        // The current user id from AppPreferences is stored with the row.
        AppUtils.saveWatchListItem(activity, episode, at, AppPreferences.getInstance(activity).getUserId());
    }
}
