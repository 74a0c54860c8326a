/*
 * Tests search from Home's menu against the server's catalogue. The setup opens SearchActivity
 * before each test, and type() enters a query and fires the keyboard's search action, then follows
 * the result. card() and opens() work on grid children by index, which counts headers as rows. The
 * tall screen qualifier keeps every result laid out, so getChildAt reaches the last card.
 */
package com.evberen.yuppflix.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.SearchActivity;
import com.evberen.yuppflix.ui.search.SearchResultsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Search from Home's menu (SearchActivity) and the full list behind More, against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every card of a capped result to be laid out
public class SearchTest {

    /**
     * Set by the setup before each test; the helpers act on this screen, and more screens are
     * followed from it.
     */
    private Activity search;

    @Before
    public void openSearchFromHome() throws Exception {
        Launch.fresh();
        // Marks the intro as done so start-up settles on Home, whose menu has the search item.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunch(1);
        Activity home = Launch.launch();
        shadowOf(home).clickMenuItem(R.id.search);
        search = Launch.follow(home);
        assertTrue(search instanceof SearchActivity);
    }

    /** Types a query and presses the keyboard's search key. */
    private void type(String query) throws InterruptedException {
        EditText edit = search.findViewById(R.id.edt_tool_search);
        edit.setText(query);
        // Fires the same editor-action handling as the keyboard's search key, which starts the
        // search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Launch.follow(search);
    }

    /** The card (or header) at a position of the results grid. */
    private View card(int position) {
        // getChildAt counts laid-out rows, with headers included, so positions match the adapter
        // only when everything is laid out.
        return ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    /** Taps a view and returns the details screen it opens. */
    private static Intent opens(View view, Activity from) throws InterruptedException {
        view.performClick();
        Activity details = Launch.follow(from);
        // Fails unless the tap opened the details screen; the caller then checks the intent's
        // extras.
        assertTrue(details instanceof DetailsFragmentHelperActivity);
        return details.getIntent();
    }

    @Test
    public void typedQueryListsMoviesAndShowsUnderHeadingsCappedWithMore() throws Exception {
        // "e": 21 movies and 3 of the 4 shows (not "City Lights")
        type("e");

        List<String> texts = Launch.texts(search);
        int movies = texts.indexOf("Movies"), shows = texts.indexOf("TV Shows");
        assertTrue(texts.contains("Search Results of \"e\" - 24 results"));
        // The Movies header's row carries More, then the first movie follows.
        assertEquals(Arrays.asList("More", "River Song"), texts.subList(movies + 1, movies + 3));
        // Eight entries from Movies to TV Shows: the header, More and six movies, so 21 movies are
        // capped at six.
        assertEquals(movies + 8, shows);
        assertEquals(Arrays.asList("Kitchen Kings", "Deep Water", "Temple Road"), texts.subList(shows + 1, texts.size()));
        // Row 7 is the TV Shows header (row 0 Movies, rows 1-6 movies), and with three shows its
        // More stays invisible.
        assertEquals(View.INVISIBLE, card(7).findViewById(R.id.headerActionButton).getVisibility());

        // Row 9 is the second show, after row 8 for the first.
        Intent details = opens(card(9).findViewById(R.id.tvShowPoster), search);
        assertEquals("tvshow_details", details.getStringExtra("load_fragment"));
        assertEquals("deep-water", details.getStringExtra("code"));
    }

    @Test
    public void spokenQueryIsSearched() throws Exception {
        search.findViewById(R.id.img_tool_mic).performClick();
        Intent voice = shadowOf(search).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());

        // The recogniser returns two candidates; only the first is searched.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Night Express", "Nice Express"))));
        Launch.follow(search);

        // The search box shows the spoken text, followed by a header counting one movie.
        assertEquals(Arrays.asList("Night Express", "Search Results of \"Night Express\" - 1 results", "Movies", "Night Express"),
                Launch.texts(search));
    }

    @Test
    public void blankQueryAsksForAKeywordAndAQueryFindingNothingSaysSo() throws Exception {
        // A query of spaces counts as blank: it shows a toast, no search runs and the empty view
        // stays gone.
        type("  ");
        assertEquals("please enter search keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.txt_empty).getVisibility());

        type("zebra");
        // A query with no matches lists only the count header, with no section headings.
        assertEquals(Arrays.asList("zebra", "Search Results of \"zebra\" - 0 results"), Launch.texts(search));
    }

    @Test
    public void moreListsEveryMovieFoundInAGrid() throws Exception {
        type("e");
        // Row 0 is the Movies header; its More opens the full list.
        card(0).findViewById(R.id.headerActionButton).performClick();
        Activity more = Launch.follow(search);

        assertTrue(more instanceof ContentProviderActivity);
        assertTrue(Launch.visibleFragments(more).get(0) instanceof SearchResultsFragment);
        RecyclerView grid = more.findViewById(R.id.allSearchRecyclerView);
        // The full list holds all 21 movies, not the six shown on the search page.
        assertEquals(21, grid.getAdapter().getItemCount());
        List<String> texts = Launch.texts(more);
        assertEquals(Arrays.asList("Movies", "River Song"), texts.subList(0, 2));
        assertEquals("Sunday Market", texts.get(texts.size() - 1));

        // Child 20 is the last of the 21 movies; it is only reachable because the tall screen lays
        // out the whole grid.
        Intent details = opens(grid.getChildAt(20), more);
        assertEquals("movie_details", details.getStringExtra("load_fragment"));
        assertEquals("sunday-market", details.getStringExtra("code"));
    }
}
