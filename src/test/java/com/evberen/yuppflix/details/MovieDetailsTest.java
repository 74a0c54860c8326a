/*
 * Opens movie pages as Home does, through Navigator.openDetails. Checks what each page shows and
 * where Watch Now leads for each sign-in and subscription state. The static helpers are shared
 * with the other details tests. install resets the app and server and can open a session, and home
 * then launches. details opens a title and waits for it. watchNow and next read the activity a tap
 * starts, and comeBack returns a result so the page reloads. Tests change AppPreferences or
 * StubServer between taps, and the page reads them again, which lets one page step through several
 * Watch Now outcomes.
 */
package com.evberen.yuppflix.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.consent.ViewAllFragment;
import com.evberen.yuppflix.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Movie details (MovieDetailsFragment in DetailsFragmentHelperActivity), opened as Home opens a title. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsTest {

    /**
     * Device id that install writes as ANDROID_ID and that StubServer.signIn opens sessions for,
     * so the server session matches the device the app reports.
     */
    static final String BOX = "5f3c2a1b9d8e7f60";

    static AppPreferences prefs() {
        // Looked up on each call, so the instance always belongs to the current test's
        // application.
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Home after start-up, signed in as user (its session opened on the server first), or signed out for null. */
    static Activity home(String user) throws Exception {
        install(user);
        return Launch.launch();
    }

    /** The app installed and started before, with the server's state fresh. */
    static void install(String user) throws Exception {
        Launch.fresh();
        // The device id is set before any sign-in, so the session is opened for the same id the
        // app later sends.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, BOX);
        prefs().setFirstLaunch(1);
        // With a user, the server's session id is stored so the app starts signed in; with null it
        // stays signed out.
        if (user != null) prefs().setSessionId(StubServer.signIn(BOX, user));
    }

    /** Opens a title's details as Home, a tab or search does, and lets the page load. */
    static Activity details(Activity from, String type, String code, String navFrom) throws Exception {
        Navigator.getInstance(from).openDetails(type, code, navFrom);
        // follow runs the navigation and waits until the started activity has loaded. The
        // assertion catches Navigator opening a different host.
        Activity details = Launch.follow(from);
        assertTrue(details instanceof DetailsFragmentHelperActivity);
        return details;
    }

    static Intent next() {
        // getNextStartedActivity removes what it returns, so successive calls see later intents,
        // and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps Watch Now and returns the screen it starts. */
    static Intent watchNow(Activity details) {
        details.findViewById(R.id.watchNow).performClick();
        return next();
    }

    /** The screen opened for a result comes back (RESULT_OK, as ContentProviderActivity ends it); the page reloads. */
    static void comeBack(Activity details, Intent opened) throws Exception {
        // The opened screen never actually runs: the page receives RESULT_OK for that intent as if
        // it had returned, and follow waits for the reload.
        shadowOf(details).receiveResult(opened, Activity.RESULT_OK, null);
        Launch.follow(details);
    }

    static String button(Activity details) {
        return ((Button) details.findViewById(R.id.watchNow)).getText().toString();
    }

    /** Taps the list item or view showing text, as a user's finger would: on its nearest clickable view. */
    static void tap(View root, String text) {
        // The text must exactly match a TextView's whole text, and some ancestor must have a click
        // listener; otherwise the walk up ends in an exception instead of a tap.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first exact match, so with duplicate
        // texts the one earliest in layout order is tapped.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the description's View More / View Less link. */
    static String toggle(TextView description) {
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        // Fires the first ClickableSpan found, so the View More or View Less link must be the
        // first span in the text. idle() runs what the click posts before the text is read back.
        shadowOf(Looper.getMainLooper()).idle();
        return description.getText().toString();
    }

    @Test
    public void aMovieShowsItsDetailsAndWatchNowAsksForSignInThenReloads() throws Exception {
        Activity details = details(home(null), "movie", "river-song", "yuppflix_home_New Releases");
        List<String> texts = Launch.texts(details);
        for (String shown : new String[]{"River Song", "2023", "4", "Telugu", "2h 8m", "Kiran Das", "director", "Meera Pillai",
                "You May Also Like", "Second Innings"}) {
            // Each entry must equal one whole displayed string; the assertion message names the
            // one that is missing.
            assertTrue(shown, texts.contains(shown));
        }
        assertEquals(View.VISIBLE, details.findViewById(R.id.ccImage).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.hdImage).getVisibility());

        TextView description = details.findViewById(R.id.movieDescription);
        String collapsed = description.getText().toString();
        // The collapsed text is cut short and ends with the link, so the synopsis's last words
        // appear only once expanded.
        assertTrue(collapsed, collapsed.startsWith("A boatman's daughter") && collapsed.endsWith("View More"));
        String expanded = toggle(description);
        assertTrue(expanded, expanded.contains("a line or a tune.") && expanded.endsWith("View Less"));
        // Expanding and collapsing again must give back exactly the first collapsed text.
        assertEquals(collapsed, toggle(description));

        assertEquals("Sign In to Watch", button(details));
        Intent signIn = watchNow(details);
        assertEquals(ContentProviderActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("nav_signin_fromDetails", signIn.getStringExtra("load_fragment"));
        // The session is stored before the result arrives, so the reload sees a signed-in user
        // without a subscription.
        prefs().setSessionId(StubServer.signIn(BOX, "asha@mail.example"));
        comeBack(details, signIn);
        assertEquals("Subscribe to Watch", button(details));
    }

    @Test
    public void watchNowGoesWhereThePlayButtonAndTheStoredStatusLead() throws Exception {
        Activity details = details(home("asha@mail.example"), "movie", "river-song", "yuppflix_home_New Releases");
        assertEquals("Subscribe to Watch", button(details));
        Intent pricing = watchNow(details);
        assertEquals("nav_pricing_page", pricing.getStringExtra("load_fragment"));
        // This movie goes to the pricing page as content "101" from source "M"; the TV-show test
        // sees "201" and "S" for its show.
        assertEquals("101", pricing.getStringExtra("playingcontentid"));
        assertEquals("M", pricing.getStringExtra("playingcontentsource"));
        assertFalse(pricing.getBooleanExtra("isproratedrequest", true));
        prefs().setCardStatus(1);
        // Each later tap reads the preferences again. Card status 1 makes the pricing request
        // prorated. Mobile status 0 then sends the user to OTP instead. An empty mobile number
        // outranks that and sends the user to enter a new number.
        assertTrue(watchNow(details).getBooleanExtra("isproratedrequest", false));
        prefs().setMobileStatus(0);
        assertEquals("nav_otp_fromDetails", watchNow(details).getStringExtra("load_fragment"));
        prefs().setMobileNumber("");
        assertEquals("nav_new_mobile_from_Details", watchNow(details).getStringExtra("load_fragment"));

        // Plan 301 is granted on the server. The reload after the pricing result then finds a
        // subscription and shows Watch Now.
        StubServer.giveSubscription("asha@mail.example", 301);
        comeBack(details, pricing);
        assertEquals("Watch Now", button(details));
        Intent play = watchNow(details);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("movie", play.getStringExtra("type"));
        assertEquals("101", play.getStringExtra("movieId"));
        assertEquals("River Song", play.getStringExtra("movieName"));
        assertEquals("2023", play.getStringExtra("movieYear"));
        PlayerData playerData = (PlayerData) play.getSerializableExtra("PlayerData");
        assertEquals("101", playerData.getId());
        // The category is the section from nav_from "yuppflix_home_New Releases", lowercased to
        // "new releases".
        assertEquals("new releases", playerData.getCategory());
        assertFalse(((Data) play.getSerializableExtra("Data")).getMovies().isEmpty());
        // Starting the player hands the intent, these movies and their cast included, to the system as a parcel.
        Parcel parcel = Parcel.obtain();
        // writeToParcel throws if any extra cannot be written, so this catches unwritable data in
        // the player intent; recycle returns the parcel afterwards.
        play.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void aFreeMoviePlaysSignedOutAndItsCastAndRecommendationsOpenTheirPages() throws Exception {
        Activity details = details(home(null), "movie", "last-signal", "yuppflix_search");
        // Last Signal plays without sign-in, so even a signed-out user gets Watch Now.
        assertEquals("Watch Now", button(details));
        Intent play = watchNow(details);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("105", play.getStringExtra("movieId"));

        View recommendations = details.findViewById(R.id.recommendationRecyclerView);
        // Taps the first recommendation by the name it shows, so the test does not depend on which
        // title comes first.
        tap(recommendations, ((TextView) recommendations.findViewById(R.id.movieName)).getText().toString());
        Intent recommendation = next();
        assertEquals("movie_details", recommendation.getStringExtra("load_fragment"));
        // A recommendation reopens movie details and records the movie details page as where it
        // came from.
        assertEquals("yuppflix_moviedetails", recommendation.getStringExtra("nav_from"));

        tap(details.findViewById(R.id.castRecyclerView), "Paul Greer");
        // A cast member's tap opens a new activity listing that person's titles in
        // ViewAllFragment.
        Activity castMovies = Launch.follow(details);
        assertTrue(Launch.visibleFragments(castMovies).get(0) instanceof ViewAllFragment);
        assertTrue(Launch.texts(castMovies).contains("Iron Coast"));
    }
}
