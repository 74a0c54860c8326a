/*
 * Checks the home tab under Robolectric: which banners, rows and promo it shows to signed-out and
 * signed-in devices, which screens its taps start, and that a pull to refresh keeps the row count.
 * Each test first prepares the device with laterLaunch, may then edit the server's data through
 * stored, and only then launches, so the start-up requests see that state. Rows and strip items
 * are reached through row and item, which scroll them into view and let layout run. started reads
 * the intents that taps produced, one per call and in order. IntroTest reuses laterLaunch and
 * started.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evberen.base.common.AppPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * laterLaunch writes this ANDROID_ID and StubServer.signIn is given it, so the id the app
     * reads and the one a session is made for are the same.
     */
    static final String DEVICE_ID = "5f3c2a1b9d8e7f60";

    /**
     * A device that has seen the intro, with no session or consent yet, against a fresh server
     * that places new clients in the country given (null: its default, India). Returns the prefs.
     */
    static AppPreferences laterLaunch(String country) throws Exception {
        // Resets the server and the app singletons first, so nothing an earlier test set leaks in;
        // the preferences below go into a new instance.
        Launch.fresh();
        if (country != null) StubServer.setCountry(country);
        // Written outright rather than left to Launch.launch, which fills ANDROID_ID only when it
        // is null.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // 1 skips the intro; StartTest and IntroTest set 0 for a fresh install.
        preferences.setFirstLaunch(1);
        // An empty session id keeps the device signed out; the signed-in test stores a real one
        // before launching.
        preferences.setSessionId("");
        preferences.setBoolean("pref_key_is_user_consented", false);
        preferences.setBoolean("pref_key_is_user_consented_for_cookie", false);
        return preferences;
    }

    /** The row at a position of the home list, scrolled into sight. */
    static View row(Activity home, int position) {
        return scrollTo((RecyclerView) home.findViewById(R.id.home_recycler_view), position);
    }

    /** The item at a position of a home row's strip, scrolled into sight. */
    static View item(View row, int position) {
        return scrollTo((RecyclerView) row.findViewById(R.id.homeItemRecyclerView), position);
    }

    /**
     * Precondition: position lies within the adapter's count. Idling the main looper lets the
     * scroll's layout pass run; without it findViewHolderForAdapterPosition returns null for an
     * item not yet laid out, and the next line throws a NullPointerException.
     */
    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first, in child order: a view that is not VISIBLE hides its whole subtree, and empty
     * TextViews add nothing. Unlike Launch.texts it does not skip fragments, so it suits a single
     * row. For example, a row with the header "Trending Now", a "More" button and a first item
     * yields those texts first.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** A data list the stand-in server answers from (its store, fresh after Launch.fresh), for a test to change. */
    public static JsonArray stored(String name) {
        // Reads the private static store by reflection and returns the live array, so edits change
        // what the server answers; make them before Launch.launch, since the home data is
        // requested during start-up.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "store"), name);
    }

    /** The next activity the app started (what the last tap opened), or null. */
    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // in start order; call it once per tap to pair each tap with its intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signedOutHomeShowsBannersRowsAndPromoAndItsTapsOpenTheirTargets() throws Exception {
        AppPreferences preferences = laterLaunch(null);
        Activity home = Launch.launch();

        // Position 0 is the banner row, which has no header.
        View banners = row(home, 0);
        assertEquals(View.GONE, banners.findViewById(R.id.headerContainer).getVisibility());
        // The promo-type banner is left out of the strip; each loads the image the server names.
        assertEquals(5, ((RecyclerView) banners.findViewById(R.id.homeItemRecyclerView)).getAdapter().getItemCount());
        ImageView image = (ImageView) item(banners, 0).findViewById(R.id.bannerImage);
        assertEquals("https://www.tvportal.example/images/banners/river-song.png",
                ReflectionHelpers.getField(new GlideDrawableImageViewTarget(image).getRequest(), "model"));

        // subList keeps only the header, the action text and the first item's title and details;
        // later items depend on how many fit on screen.
        assertEquals(Arrays.asList("Trending Now", "More", "Night Express", "3", "2022"), texts(row(home, 1)).subList(0, 5));
        assertEquals(Arrays.asList("Watch everything", "Day, week and month passes for viewers in India.", "Start Free Trial"), texts(row(home, 2)));
        assertEquals("New Releases", texts(row(home, 3)).get(0));
        assertEquals(Arrays.asList("Originals", "Temple Road"), texts(row(home, 4)).subList(0, 2));
        assertEquals("Popular Shows", texts(row(home, 5)).get(0));
        // laterLaunch never sets a partner id, so the app stored this value during start-up.
        assertEquals("P-3001", preferences.getPartnerId());

        // Each tap is checked right after it, so started() returns that tap's intent and not an
        // older one.
        item(row(home, 1), 0).performClick();
        assertEquals("[movie_details, night-express, yuppflix_home_Trending Now]", details(started()));
        item(row(home, 4), 0).performClick();
        assertEquals("[tvshow_details, temple-road, yuppflix_home_Originals]", details(started()));
        item(row(home, 0), 0).performClick();
        assertEquals("[movie_details, river-song, yuppflix_home_banner_movie]", details(started()));
        // Banner 3 opens a link with ACTION_VIEW instead of a details screen, and banner 4 opens a
        // view-all list.
        item(row(home, 0), 3).performClick();
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW + " https://www.tvportal.example/offers", link.getAction() + " " + link.getDataString());
        item(row(home, 0), 4).performClick();
        assertEquals("[nav_viewAll, movie, family-time, Family Time, Home>]", viewAll(started()));

        row(home, 1).findViewById(R.id.headerActionButton).performClick();
        assertEquals("[nav_viewAll, movie, trending, Trending Now, Home>]", viewAll(started()));
        // The promo row's button starts sign-up, marked as coming from Home.
        item(row(home, 2), 0).findViewById(R.id.packageSummaryButton).performClick();
        Intent signUp = started();
        assertEquals("nav_signup Home>", signUp.getStringExtra("load_fragment") + " " + signUp.getStringExtra("from"));
    }

    /**
     * Asserts that the details activity is the target, then packs the three extras into one string
     * such as [movie_details, night-express, yuppflix_home_Trending Now]; a missing extra shows as
     * null.
     */
    private static String details(Intent intent) {
        assertEquals(DetailsFragmentHelperActivity.class.getName(), intent.getComponent().getClassName());
        return Arrays.asList(intent.getStringExtra("load_fragment"), intent.getStringExtra("code"), intent.getStringExtra("nav_from")).toString();
    }

    /**
     * Asserts that the list activity is the target, then packs five extras into one string, for
     * example [nav_viewAll, movie, trending, Trending Now, Home>]; a missing extra shows as null.
     */
    private static String viewAll(Intent intent) {
        assertEquals(ContentProviderActivity.class.getName(), intent.getComponent().getClassName());
        return Arrays.asList(intent.getStringExtra("load_fragment"), intent.getStringExtra("itemType"), intent.getStringExtra("code"),
                intent.getStringExtra("title"), intent.getStringExtra("from")).toString();
    }

    @Test
    public void signedOutHomeWithNoBannersAndOneRowShowsThatRow() throws Exception {
        laterLaunch(null);
        // asList is a live view of the array, so clearing it empties the stored banners.
        stored("banners").asList().clear();
        // Every section except trending loses its "home" page tag, so trending should be the only
        // home row and sit at position 0 with no banner row before it. remove drops the first
        // equal element, and a section without the tag is left unchanged.
        for (JsonElement section : stored("sections")) {
            if (!section.getAsJsonObject().get("code").getAsString().equals("trending")) {
                section.getAsJsonObject().getAsJsonArray("pages").remove(new JsonPrimitive("home"));
            }
        }
        Activity home = Launch.launch();

        assertEquals(Arrays.asList("Trending Now", "More", "Night Express"), texts(row(home, 0)).subList(0, 3));
    }

    @Test
    public void aSignedInUserGetsTheRecommendedRowInsteadOfThePromo() throws Exception {
        AppPreferences preferences = laterLaunch(null);
        // The session is made on the server for DEVICE_ID and stored before launch, so the app
        // starts signed in.
        preferences.setSessionId(StubServer.signIn(DEVICE_ID, "ben@mail.example"));
        Activity home = Launch.launch();

        View recommended = row(home, 1);
        assertEquals(Arrays.asList("Recommended for you", "Iron Coast"), texts(recommended).subList(0, 2));
        // INVISIBLE, not GONE: the header keeps its space but offers no view-all action.
        assertEquals(View.INVISIBLE, recommended.findViewById(R.id.headerActionButton).getVisibility());
        assertEquals("Trending Now", texts(row(home, 2)).get(0));
    }

    @Test
    public void pullToRefreshReloadsWithoutDuplicatingRowsWhenSectionsAnswerFirst() throws Exception {
        laterLaunch(null);
        Activity home = Launch.launch();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_recycler_view);
        // Row count before the refresh; afterwards it must be the same, with no row added twice.
        int rows = list.getAdapter().getItemCount();

        // The requests of the refresh are held, then run last one first: sections before banners.
        List<Runnable> held = new ArrayList<>();
        // Captures each AsyncTask runnable instead of running it; the executor is restored right
        // after the pull so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeContainer));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Exactly two requests, one for banners and one for sections.
        assertEquals(2, held.size());
        Collections.reverse(held);
        for (Runnable request : held) request.run();
        // Delivers the results that both requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals("Watch everything", texts(row(home, 2)).get(0));
        assertEquals("New Releases", texts(row(home, 3)).get(0));
    }

    /**
     * Drags the list down from its top, as a user pulls to refresh. The widget then calls its
     * listener when its spinner's animation ends, which takes a drawn frame: that call is made here.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        // The drag goes down at y 10, then moves at y 30, 80 … 980 (20 steps of 50 px), then up at
        // y 1000, all at x 100.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Idling lets the widget settle into its refreshing state before that state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
