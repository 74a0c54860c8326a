/*
 * Tests the TV shows tab and holds the static helpers that the View All and other tests reuse. A
 * test calls openHome to get a returning user's Home with the sort and filter lists stored, then
 * openTab to pick a tab and wait for its page. It then reads rows with list, item, cards, headers
 * and shown, which scroll items into view and let the main looper lay them out. Taps are checked
 * through the intents recorded on the application, read with started, because Robolectric records
 * a start but creates no activity. pickSort and pickFilter change the listing through the tab's
 * dialog or filter screen and wait for the reload before the next read.
 */
package com.evberen.yuppflix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.tvshowdetails.TvShowsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TvShowsTabTest {

    @Test
    public void tvShowsTabRowsOpenDetailsPlayEpisodesAndViewAll() throws Exception {
        Activity home = openHome();
        RecyclerView rows = list(openTab(home, R.id.nav_tvshows, TvShowsFragment.class), R.id.allTVShowsRecyclerView);
        assertEquals(asList("Originals", "Popular Shows", "Latest Episodes"), headers(rows));
        // Originals has 3 shows: no More; Latest Episodes has a full row of 10 and more
        assertEquals(View.INVISIBLE, item(rows, 0).findViewById(R.id.headerActionButton).getVisibility());

        // Row 0 holds shows, so its first card opens the show's details rather than playing it.
        item(cards(rows, 0), 0).performClick();
        Intent details = started();
        assertEquals(DetailsFragmentHelperActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("tvshow_details", details.getStringExtra("load_fragment"));
        assertEquals("temple-road", details.getStringExtra("code"));

        // Row 2 holds episodes, so a card tap goes straight to the player with the episode's id.
        item(cards(rows, 2), 0).performClick();
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("tvshow", play.getStringExtra("type"));
        assertEquals("20422", play.getStringExtra("episodeId"));
        // the player saves this as the Continue watching entry, titled by the show's name
        assertEquals("Temple Road", ((PlayerData) play.getSerializableExtra("PlayerData")).getTvShowName());

        View more = item(rows, 2).findViewById(R.id.headerActionButton);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent viewAll = started();
        assertEquals("nav_viewAll", viewAll.getStringExtra("load_fragment"));
        assertEquals("latest-episodes", viewAll.getStringExtra("code"));
        assertEquals("Latest Episodes", viewAll.getStringExtra("title"));
    }

    @Test
    public void sortAndFiltersReloadTheRowsAndAnEmptyResultSaysSo() throws Exception {
        Activity home = openHome();
        TvShowsFragment tab = openTab(home, R.id.nav_tvshows, TvShowsFragment.class);
        RecyclerView rows = list(tab, R.id.allTVShowsRecyclerView);
        assertEquals("Temple Road", shown(cards(rows, 0), R.id.tvShowName).get(0));

        // pickSort waits for the reload, so the first card is read from the re-sorted row.
        pickSort(home, tab.getView(), "A to Z");
        assertEquals("City Lights", shown(cards(rows, 0), R.id.tvShowName).get(0));

        pickFilter(home, tab.getView().findViewById(R.id.categoryMenuContainer), "Originals");
        assertEquals(asList("Originals"), headers(rows));
        // Originals holds no comedy
        pickFilter(home, tab.getView().findViewById(R.id.genreMenuContainer), "Comedy");
        assertEquals(asList(), headers(rows));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.contentnotavailable).getVisibility());
    }

    @Test
    public void aRefreshWhoseRowsAnswerBeforeTheSectionListShowsEachRowOnce() throws Exception {
        Activity home = openHome();
        TvShowsFragment tab = openTab(home, R.id.nav_tvshows, TvShowsFragment.class);
        RecyclerView rows = list(tab, R.id.allTVShowsRecyclerView);
        List<Runnable> requests = new ArrayList<>();
        // Each AsyncTask's work is queued here instead of run, so the test chooses the order in
        // which the answers arrive; the finally block restores normal execution for later tests.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeContainer);
            // The private listener field is read by reflection and called directly, as a pull on
            // the refresh layout would call it.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // the pull asks for the section list and the rows at once; the rows answer first
            requests.remove(1).run();
            shadowOf(Looper.getMainLooper()).idle();
            // then the section list, which asks for the rows again
            requests.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            // Index 0 again, because each remove shifts the list: this is the row request that the
            // section-list answer queued.
            requests.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertEquals(asList("Originals", "Popular Shows", "Latest Episodes"), headers(rows));
    }

    /**
     * Opens the app as a returning user (past the intro) and returns Home. The tabs read the sort
     * and filter lists an earlier start stored (a start fetches them without waiting), so it starts twice.
     */
    static Activity openHome() throws Exception {
        Launch.fresh();
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setFirstLaunch(1);
        Launch.launch();
        // Polls up to 600 times, 50 ms apart (about 30 seconds). It sleeps for real because the
        // fetch runs off the main thread, then idles so the fetch's main-thread callback can store
        // the lists. It stops once both the movie and the TV show lists are non-empty.
        for (int wait = 0; wait < 600 && (preferences.getMoviesSortFilterArray().isEmpty() || preferences.getTvShowsSortFilterArray().isEmpty()); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the wait ran out with the TV show list still empty, this fails with the message.
        assertFalse("no filter lists stored", preferences.getTvShowsSortFilterArray().isEmpty());
        return Launch.launch();
    }

    /** Taps a bottom-bar tab and returns its page once it has loaded. */
    static <T extends Fragment> T openTab(Activity home, int tab, Class<T> page) throws Exception {
        home.findViewById(tab).performClick();
        Launch.follow(home);
        // The first visible fragment of the requested class wins; with none, the AssertionError
        // names the class.
        for (Fragment fragment : Launch.visibleFragments(home)) {
            if (page.isInstance(fragment)) return page.cast(fragment);
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The item at a position of a list, scrolled into view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets the scroll lay out the item; the holder is read only afterwards, since the
        // holder for a position that was never laid out is null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollToEnd(RecyclerView list) {
        // Asks for the last adapter position, so the list must hold at least one item.
        item(list, list.getAdapter().getItemCount() - 1);
    }

    /** The cards of a row of the TV shows list. */
    static RecyclerView cards(RecyclerView rows, int row) {
        return item(rows, row).findViewById(R.id.homeItemRecyclerView);
    }

    /** One text of each item the list shows, in order. */
    static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, that is the items laid out right now, not the whole
        // adapter; children without the id, or with it hidden, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null && text.isShown()) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The header of each row the TV shows list shows, top to bottom. */
    static List<String> headers(RecyclerView rows) {
        List<String> headers = new ArrayList<>();
        // Walks every adapter position and scrolls each into view, so rows off screen count too. A
        // row whose header is hidden adds nothing, so an empty listing gives an empty list.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView header = item(rows, i).findViewById(R.id.headerText);
            if (header != null && header.isShown()) headers.add(header.getText().toString());
        }
        return headers;
    }

    /** The activity the app started last, taken off the queue. */
    static Intent started() {
        // Consumes one recorded start and gives null when none is queued, which a check can use to
        // show that a tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the sort dialog of a tab, picks a sort and waits for the reload; returns the sorts it listed. */
    static List<String> pickSort(Activity home, View tab, String sort) throws Exception {
        tab.findViewById(R.id.sortMenuContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.dialogList);
        // Robolectric does not lay out the dialog's ListView by itself; populateItems creates its
        // rows so they can be read and clicked.
        shadowOf(choices).populateItems();
        List<String> sorts = new ArrayList<>();
        View picked = null;
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = choices.getChildAt(i).findViewById(R.id.radioButton);
            sorts.add(choice.getText().toString());
            if (choice.getText().toString().equals(sort)) picked = choice;
        }
        // When the name is missing, this fails and lists the offered sorts before picked, still
        // null, would be clicked.
        assertTrue(sorts + " lists no " + sort, sorts.contains(sort));
        picked.performClick();
        assertTrue(!dialog.isShowing());
        Launch.follow(home);
        return sorts;
    }

    /** Opens a filter menu, ticks the named filters, applies them and waits for the reload. */
    static void pickFilter(Activity home, View menu, String... names) throws Exception {
        menu.performClick();
        Activity filters = Launch.follow(home);
        RecyclerView choices = filters.findViewById(R.id.filterRecyclerView);
        // Ticks every laid-out filter whose title is among the names; names that are not present
        // are skipped without failing.
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView title = choices.getChildAt(i).findViewById(R.id.filterTitle);
            if (asList(names).contains(title.getText().toString())) choices.getChildAt(i).performClick();
        }
        filters.findViewById(R.id.applyActionButton).performClick();
        assertTrue(filters.isFinishing());
        // The filter screen's result is handed to Home by hand, as the system would, so Home's
        // result handling applies the filters; follow then lets the reload finish.
        shadowOf(home).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        Launch.follow(home);
    }
}
