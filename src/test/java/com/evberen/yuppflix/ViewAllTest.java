/*
 * Opens the View All screen through Navigator.openViewAll from a returning user's Home, the way a
 * section's More button, a cast card or a show's details page would open it. It then reads the
 * screen's grid with the TV shows helpers. The tests check paging to the end of a section, what a
 * tap starts for episodes and for movies, and that a tap landing while a refreshed page reaches
 * the grid starts nothing.
 */
package com.evberen.yuppflix;

import static com.evberen.yuppflix.TvShowsTabTest.item;
import static com.evberen.yuppflix.TvShowsTabTest.openHome;
import static com.evberen.yuppflix.TvShowsTabTest.scrollToEnd;
import static com.evberen.yuppflix.TvShowsTabTest.shown;
import static com.evberen.yuppflix.TvShowsTabTest.started;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.consent.ViewAllFragment;
import com.evberen.yuppflix.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAllTest {

    @Test
    public void viewAllOfASectionPagesToItsEndAndATapPlays() throws Exception {
        // as the TV shows tab's More opens it
        Activity viewAll = open("episode", "latest-episodes", "latest", "Latest Episodes");
        RecyclerView grid = viewAll.findViewById(R.id.viewAllRecyclerView);
        assertEquals(asList("Petition", "Notice"), shown(grid, R.id.tvShowName).subList(0, 2));

        // 12 episodes: a page of 10, then 2, then nothing more
        scrollToEnd(grid);
        // Scrolling to the end asks for the next page; follow lets that page arrive before the
        // next scroll.
        Launch.follow(viewAll);
        scrollToEnd(grid);
        Launch.follow(viewAll);
        scrollToEnd(grid);
        List<String> last = shown(grid, R.id.tvShowName);
        assertEquals(asList("Family Recipe", "Last Stop"), last.subList(last.size() - 2, last.size()));
        // All pages are in, so one more follow must add nothing and the count stays the same.
        int items = grid.getAdapter().getItemCount();
        Launch.follow(viewAll);
        assertEquals(items, grid.getAdapter().getItemCount());

        // After paging, position 0 still holds the first episode, so the tap plays it.
        item(grid, 0).performClick();
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("20422", play.getStringExtra("episodeId"));
        assertEquals("Temple Road", ((PlayerData) play.getSerializableExtra("PlayerData")).getTvShowName());
    }

    @Test
    public void viewAllOfACastMemberListsTheirMoviesAndOfAShowItsEpisodes() throws Exception {
        // as a cast card of movie details opens it
        Activity viewAll = open("movie_castcrew", "kiran-das", "latest", "Kiran Das");
        RecyclerView grid = viewAll.findViewById(R.id.viewAllRecyclerView);
        assertEquals("Movies (2)", ((TextView) viewAll.findViewById(R.id.viewalltitle)).getText().toString());
        assertEquals(asList("River Song", "Second Innings"), shown(grid, R.id.movieName));
        item(grid, 1).performClick();
        assertEquals("second-innings", started().getStringExtra("code"));

        // as a show's details page opens it
        viewAll = open("episode", "203", "", "Deep Water");
        grid = viewAll.findViewById(R.id.viewAllRecyclerView);
        assertEquals(asList("Low Tide", "Undertow", "Slack Water"), shown(grid, R.id.tvShowName));
        item(grid, 2).performClick();
        PlayerData episode = (PlayerData) started().getSerializableExtra("PlayerData");
        assertEquals("20313", episode.getId());
        assertEquals("Deep Water", episode.getTvShowName());
    }

    @Test
    public void aTapAsARefreshedPageReachesTheGridIsIgnored() throws Exception {
        Activity viewAll = open("episode", "latest-episodes", "latest", "Latest Episodes");
        RecyclerView grid = viewAll.findViewById(R.id.viewAllRecyclerView);
        SwipeRefreshLayout swipe = viewAll.findViewById(R.id.swipeContainer);
        // a pull: the spinner shows and the first page is asked for again
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // the tap comes as the page reaches the grid, before the grid lays it out again
        for (int wait = 0; wait < 1500 && swipe.isRefreshing(); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The child is read directly rather than through item, which would idle and lay the grid
        // out again.
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the grid has laid out the new page, a tap plays the first episode again.
        Launch.follow(viewAll);
        item(grid, 0).performClick();
        assertEquals("20422", started().getStringExtra("episodeId"));
    }

    private static Activity open(String itemType, String code, String sort, String title) throws Exception {
        Activity home = openHome();
        Navigator.getInstance(home).openViewAll(itemType, code, sort, title, "");
        Activity viewAll = Launch.follow(home);
        // The first visible fragment must be a ViewAllFragment, or the test fails here.
        assertTrue(Launch.visibleFragments(viewAll).get(0) instanceof ViewAllFragment);
        return viewAll;
    }
}
