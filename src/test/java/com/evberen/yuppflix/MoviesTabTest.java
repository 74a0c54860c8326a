/*
 * Checks the movies tab of the home screen: paging the grid to its end and re-sorting it,
 * narrowing it by category and genre down to an empty result, opening a movie's details, and
 * keeping a tick in the genre filter list across scrolling. The tests reuse the static helpers
 * imported from TvShowsTabTest to open home and the tab, pick sort and filter entries and read the
 * grid. Launch.follow runs after each step that starts background work or an activity, so the
 * result is in place before it is asserted.
 */
package com.evberen.yuppflix;

import static com.evberen.yuppflix.TvShowsTabTest.item;
import static com.evberen.yuppflix.TvShowsTabTest.list;
import static com.evberen.yuppflix.TvShowsTabTest.openHome;
import static com.evberen.yuppflix.TvShowsTabTest.openTab;
import static com.evberen.yuppflix.TvShowsTabTest.pickFilter;
import static com.evberen.yuppflix.TvShowsTabTest.pickSort;
import static com.evberen.yuppflix.TvShowsTabTest.scrollToEnd;
import static com.evberen.yuppflix.TvShowsTabTest.shown;
import static com.evberen.yuppflix.TvShowsTabTest.started;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.moviedetails.MoviesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviesTabTest {

    @Test
    public void moviesTabPagesToTheEndOfTheGridAndReSortsIt() throws Exception {
        Activity home = openHome();
        MoviesFragment tab = openTab(home, R.id.nav_movies, MoviesFragment.class);
        RecyclerView grid = list(tab, R.id.allMoviesRecyclerView);
        assertEquals("Latest", ((TextView) tab.getView().findViewById(R.id.sortMechanism)).getText().toString());
        assertEquals(asList("River Song", "Night Express", "Second Innings"), shown(grid, R.id.movieName).subList(0, 3));

        // a page holds 27 of the 28 movies: the end of the grid loads the last one, then nothing more
        scrollToEnd(grid);
        Launch.follow(home);
        scrollToEnd(grid);
        List<String> last = shown(grid, R.id.movieName);
        assertEquals("Falling Stars", last.get(last.size() - 1));
        // An unchanged count after another follow shows that reaching the end again adds no items.
        int items = grid.getAdapter().getItemCount();
        Launch.follow(home);
        assertEquals(items, grid.getAdapter().getItemCount());

        // pickSort returns the offered options in order and picks A to Z; both the label and the
        // grid order change.
        assertEquals(asList("Latest", "Popular", "Top Rated", "A to Z"), pickSort(home, tab.getView(), "A to Z"));
        assertEquals("A to Z", ((TextView) tab.getView().findViewById(R.id.sortMechanism)).getText().toString());
        assertEquals(asList("Bicycle Summer", "Blue Monsoon", "Copper Crown"), shown(grid, R.id.movieName).subList(0, 3));

        // After re-sorting, the first cell is Bicycle Summer, so its code confirms that the tap
        // follows the new order.
        item(grid, 0).performClick();
        Intent details = started();
        assertEquals("movie_details", details.getStringExtra("load_fragment"));
        assertEquals("bicycle-summer", details.getStringExtra("code"));
    }

    @Test
    public void categoryAndGenreFiltersNarrowTheGridAndAnEmptyResultSaysSo() throws Exception {
        Activity home = openHome();
        MoviesFragment tab = openTab(home, R.id.nav_movies, MoviesFragment.class);
        RecyclerView grid = list(tab, R.id.allMoviesRecyclerView);

        // The category filter leaves three movies, so the not-available view stays GONE.
        pickFilter(home, tab.getView().findViewById(R.id.categoryMenuContainer), "Family Time");
        assertEquals(asList("River Song", "Second Innings", "Kite Runners Club"), shown(grid, R.id.movieName));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.contentnotavailable).getVisibility());

        // no family-time movie is a thriller
        pickFilter(home, tab.getView().findViewById(R.id.genreMenuContainer), "Thriller");
        // Genre narrows the category result instead of replacing it: the grid is empty and the
        // not-available view shows.
        assertEquals(asList(), shown(grid, R.id.movieName));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.contentnotavailable).getVisibility());

        // A pull to refresh that again finds nothing stops its spinner.
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeContainer);
        // The spinner is set by hand and the listener is called through its private field, as a
        // drag would; follow then lets the reload, which again finds nothing, finish.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Launch.follow(home);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void withNoSortListStoredAMovieOpensItsDetails() throws Exception {
        // The sort list is stored only after openHome, and a new HomeActivity is built so that its
        // movies tab reads the empty list.
        openHome();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setMoviesSortFilterArray("[]");
        Activity home = Launch.follow(Robolectric.buildActivity(HomeActivity.class).setup().get());
        MoviesFragment tab = openTab(home, R.id.nav_movies, MoviesFragment.class);

        item(list(tab, R.id.allMoviesRecyclerView), 0).performClick();
        Intent details = started();
        assertEquals("river-song", details.getStringExtra("code"));
        // With no sort entries the tab still orders by latest: River Song comes first and nav_from
        // ends in latest.
        assertEquals("yuppflix_movie_latest", details.getStringExtra("nav_from"));
    }

    @Test
    public void aTickedFilterScrolledAwayAndBackStaysTickedAndASecondTapUnticksIt() throws Exception {
        Activity home = openHome();
        MoviesFragment tab = openTab(home, R.id.nav_movies, MoviesFragment.class);
        // a genre list longer than the screen
        StringBuilder genres = new StringBuilder("[");
        // Builds 30 entries such as {"code":"g1","name":"Genre 1"},{"code":"g2","name":"Genre 2"};
        // the comma goes before every entry after the first, so the JSON stays valid.
        for (int i = 1; i <= 30; i++) genres.append(i > 1 ? "," : "").append("{\"code\":\"g").append(i).append("\",\"name\":\"Genre ").append(i).append("\"}");
        // Stored before the genre menu opens, so the filter screen lists all 30.
        AppPreferences.getInstance(home).setMoviesGenreFilterArray(genres.append("]").toString());
        tab.getView().findViewById(R.id.genreMenuContainer).performClick();
        // Opening the menu starts a separate filter activity, which follow returns.
        Activity filters = Launch.follow(home);
        RecyclerView choices = filters.findViewById(R.id.filterRecyclerView);

        item(choices, 0).performClick();
        // Scrolling away lets the first row's view be recycled, so the tick seen after coming back
        // must come from rebinding, not from the view that was tapped.
        scrollToEnd(choices);
        assertEquals(View.VISIBLE, item(choices, 0).findViewById(R.id.filterCheckIcon).getVisibility());
        item(choices, 0).performClick();
        filters.findViewById(R.id.applyActionButton).performClick();
        // After the second tap nothing is chosen, so the result's filters extra is an empty
        // string.
        assertEquals("", shadowOf(filters).getResultIntent().getStringExtra("filters"));
    }
}
