/*
 * Robolectric tests for the language and genre pickers, reached from account preferences, the
 * Account tab and the sign-up flow, each starting from AccountTabTest.fresh. preferences walks a
 * signed-in user to Account Settings > Preferences. listed opens the next started screen and waits
 * until its list shows a given title. ticked and tick read and toggle a row's check box.
 * serverProfile reads the user's record straight from the stub server, so a test can compare what
 * Done saved locally with what the server holds. leaveBeforeTheUpdate holds back the update
 * request until its screen is destroyed.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.AccountTabTest.accountTab;
import static com.evberen.yuppflix.account.AccountTabTest.content;
import static com.evberen.yuppflix.account.AccountTabTest.has;
import static com.evberen.yuppflix.account.AccountTabTest.open;
import static com.evberen.yuppflix.account.AccountTabTest.prefs;
import static com.evberen.yuppflix.account.AccountTabTest.returned;
import static com.evberen.yuppflix.account.AccountTabTest.row;
import static com.evberen.yuppflix.account.AccountTabTest.signedIn;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.HomeTabTest;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.Navigator;

import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Languages and genres (LanguageFragment, GenreFragment) from account preferences, the Account tab and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LanguageGenreTest {

    @Before
    public void start() throws Exception {
        // Resets shared state so earlier tests' saved preferences or stored lists do not leak in.
        AccountTabTest.fresh();
    }

    @Test
    public void preferredLanguagesAreTickedAndDoneSavesThemOnTheServerAndReopensPreferences() throws Exception {
        Activity preferences = preferences();
        row(preferences, "Languages").performClick();
        Activity languages = listed("English");
        // The account starts with Telugu and Hindi preferred, which the screen must show ticked
        // before anything is touched.
        assertTrue(ticked(languages, "Telugu") && ticked(languages, "Hindi"));
        assertFalse(ticked(languages, "English"));
        // Clear unticks every row, so English ends up as the only saved choice.
        languages.findViewById(R.id.clearLanguages).performClick();
        assertFalse(ticked(languages, "Telugu") || ticked(languages, "Hindi"));
        tick(languages, "English");
        languages.findViewById(R.id.doneLanguages).performClick();
        // Done sends the update to the server. The screen closes only after the answer, hence
        // until.
        until(languages::isFinishing);

        assertEquals("Your preferences have been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("en", prefs().getPreferredLanguage());
        // Checks both the local preference and the server's copy, since Done must update both to
        // the same "en".
        assertEquals("en", serverProfile().getJSONObject("preferences").getString("lang"));
        returned(preferences, languages);
        // After Done, preferences has been started again. open picks up that new screen, whose
        // Languages row now shows "en".
        Activity reopened = open();
        assertTrue(has(row(reopened, "Languages"), "en"));

        // Leaving the list without Done reopens nothing.
        row(reopened, "Languages").performClick();
        Activity again = listed("English");
        again.onBackPressed();
        returned(reopened, again);
        shadowOf(Looper.getMainLooper()).idle();
        // Back without Done must start no screen at all. The main looper is idled first so a late
        // start would be caught.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void genresFromTheStoredCopyAreSavedOnTheServerAndReturned() throws Exception {
        Activity preferences = preferences();
        Item drama = new Item();
        drama.setCode("drama");
        drama.setTitle("Drama");
        // Replacing the stored complete list with Drama alone makes the screen build its rows from
        // this copy. The absent Action row proves nothing was fetched instead.
        prefs().setCompleteGenresList(new ArrayList<>(Collections.singletonList(drama)));
        row(preferences, "Genres").performClick();
        Activity genres = listed("Drama");
        assertFalse(has(content(genres), "Action"));
        assertTrue(ticked(genres, "Drama"));
        genres.findViewById(R.id.doneGenre).performClick();
        until(genres::isFinishing);

        // Genres started from preferences report RESULT_OK to their caller when Done succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(genres).getResultCode());
        assertEquals("drama", prefs().getPreferredGenre());
        assertEquals("drama", serverProfile().getJSONObject("preferences").getString("genres"));
    }

    @Test
    public void aSavedLanguageOrGenreUntickedStaysSoWhenScrolledBackAndIsNotSaved() throws Exception {
        Activity preferences = preferences();
        // Lists longer than the screen, holding the saved te,hi and drama,family.
        prefs().setCompleteLanguagesList(longList("hi", "Hindi", "te", "Telugu"));
        prefs().setCompleteGenresList(longList("drama", "Drama", "family", "Family"));
        row(preferences, "Languages").performClick();
        Activity languages = listed("Telugu");
        tick(languages, "Telugu");
        // Looking up Other 30, the last row, moves Telugu off screen. Reading Telugu afterwards
        // checks that the untick survived being scrolled back.
        row(languages, "Other 30");
        assertFalse(ticked(languages, "Telugu"));
        languages.findViewById(R.id.doneLanguages).performClick();
        until(languages::isFinishing);
        // With te unticked, only hi of the saved te,hi remains, and Done saves just that.
        assertEquals("hi", prefs().getPreferredLanguage());

        returned(preferences, languages);
        row(open(), "Genres").performClick();
        Activity genres = listed("Drama");
        tick(genres, "Drama");
        row(genres, "Other 30");
        assertFalse(ticked(genres, "Drama"));
        genres.findViewById(R.id.doneGenre).performClick();
        until(genres::isFinishing);
        // The same holds for genres: drama is dropped and family alone is saved.
        assertEquals("family", prefs().getPreferredGenre());
    }

    @Test
    public void accountTabLanguagesSetTheSessionFilterAndGoHome() throws Exception {
        Activity home = accountTab();
        row(home, "Languages").performClick();
        Activity languages = listed("Hindi");
        tick(languages, "Hindi");
        languages.findViewById(R.id.doneLanguages).performClick();
        // Checked at once, without until. From the Account tab, Done sets the session's language
        // filter, starts home and finishes the list.
        assertEquals("hi", prefs().getSessionLanguageFilter());
        assertEquals("nav_home", started().getStringExtra("load_fragment"));
        assertTrue(languages.isFinishing());
    }

    @Test
    public void signUpLanguagesSkipAndNextBothLeadToTheGenreStepWhoseDoneGoesHome() throws Exception {
        Activity home = signedIn("asha@mail.example", "secret1");
        // As the OTP screen opens it after sign-up.
        Navigator.getInstance(home).openContent(Type.nav_language_fromsignup.toString());
        Activity languages = listed("Tamil");
        assertTrue(has(content(languages), "Choose your preferred languages"));
        Button skip = (Button) languages.findViewById(R.id.clearLanguages);
        assertEquals("Skip", skip.getText().toString());
        // In sign-up the Clear button reads Skip and starts the genre step instead of clearing.
        skip.performClick();
        assertEquals("nav_genres", started().getStringExtra("load_fragment"));

        // The genre screen started by Skip is never opened. The same language screen is reused to
        // check that Next with a tick also leads to genres.
        tick(languages, "Tamil");
        languages.findViewById(R.id.doneLanguages).performClick();
        Activity genres = listed("Comedy");
        assertEquals("nav_genres", genres.getIntent().getStringExtra("load_fragment"));
        assertEquals("ta", prefs().getPreferredLanguage());
        assertTrue(has(content(genres), "Choose your preferred genres"));
        tick(genres, "Comedy");
        genres.findViewById(R.id.doneGenre).performClick();
        // In sign-up, Done on genres saves the choice and starts home.
        assertEquals("nav_home", started().getStringExtra("load_fragment"));
        assertEquals("comedy", prefs().getPreferredGenre());
    }

    @Test
    public void aLanguageListThatFailsToParseIsFetchedAgainOnTheNextOpening() throws Exception {
        Activity preferences = preferences();
        // Puts an unparsable "?" at the head of the stored language list, so parsing fails and the
        // screen shows its empty message.
        HomeTabTest.stored("languages").asList().add(0, new JsonPrimitive("?"));
        row(preferences, "Languages").performClick();
        Activity languages = open();
        until(() -> has(content(languages), "No languages available"));
        languages.onBackPressed();

        // Once the bad entry is removed, the next opening lists English again, so the failed parse
        // left no empty list stored in its place.
        HomeTabTest.stored("languages").asList().remove(0);
        row(preferences, "Languages").performClick();
        listed("English");
    }

    @Test
    public void leavingLanguagesOrGenresBeforeTheirUpdateAnswersIsSafe() throws Exception {
        Activity preferences = preferences();
        leaveBeforeTheUpdate(preferences, "Languages", "English", R.id.doneLanguages);
        leaveBeforeTheUpdate(preferences, "Genres", "Comedy", R.id.doneGenre);
    }

    /** Opens a list from preferences, taps Done and leaves the screen before the server's answer, which then comes. */
    private static void leaveBeforeTheUpdate(Activity preferences, String list, String item, int done) throws Exception {
        // Rows in preferences only launch an intent. started returns it, and the activity class is
        // read from its component.
        row(preferences, list).performClick();
        Intent intent = started();
        // buildActivity keeps the controller, so the test can pause, stop and destroy the screen
        // itself.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        until(() -> has(content(screen.get()), item));
        List<Runnable> requests = new ArrayList<>();
        // Queues every AsyncTask instead of running it, so the update request cannot finish before
        // the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            screen.get().findViewById(done).performClick();
            screen.pause().stop().destroy();
        } finally {
            // Restored in finally so the executor override never outlives this call, even if the
            // click throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Exactly one request must have been queued: the update that Done sent.
        assertEquals(1, requests.size());
        // The request runs only after destroy. Idling the main looper then delivers its result to
        // the destroyed screen, which must not throw.
        requests.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Account Settings > Preferences, signed in. */
    private static Activity preferences() throws Exception {
        // Signs in with the stub server's account for this address before walking through the
        // menus.
        Activity home = signedIn("asha@mail.example", "secret1");
        row(home, "Account Settings").performClick();
        Activity settings = open();
        row(settings, "Preferences").performClick();
        return open();
    }

    /** The next screen, once its list shows an item. */
    private static Activity listed(String item) throws Exception {
        // open returns the screen the last click started. until then waits for its list to load,
        // since a list may arrive after the screen is created.
        Activity screen = open();
        until(() -> has(content(screen), item));
        return screen;
    }

    private static boolean ticked(Activity screen, String item) {
        CheckBox box = (CheckBox) row(screen, item).findViewById(R.id.language_checkbox);
        // Language rows hold language_checkbox and genre rows genreCheckBox, so the genre id is
        // tried when the first is missing. A row with neither throws NullPointerException.
        return (box != null ? box : (CheckBox) row(screen, item).findViewById(R.id.genreCheckBox)).isChecked();
    }

    private static void tick(Activity screen, String item) {
        // Ticks by clicking the row's item_layout, the way a user taps the row, not the check box
        // itself.
        row(screen, item).findViewById(R.id.item_layout).performClick();
    }

    /** Items of the given codes and titles, then Other 1 to Other 30. */
    private static ArrayList<Item> longList(String... codesAndTitles) {
        ArrayList<Item> items = new ArrayList<>();
        // Reads arguments in code and title pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last code. For example,
        // ("hi","Hindi","te","Telugu") gives two items before the 30 fillers.
        for (int i = 0; i < codesAndTitles.length; i += 2) {
            items.add(item(codesAndTitles[i], codesAndTitles[i + 1]));
        }
        for (int i = 1; i <= 30; i++) {
            items.add(item("other" + i, "Other " + i));
        }
        return items;
    }

    private static Item item(String code, String title) {
        Item item = new Item();
        item.setCode(code);
        item.setTitle(title);
        return item;
    }

    /** What the server holds for the signed-in user: its user/info answer. */
    private static JSONObject serverProfile() throws Exception {
        // Calls the user/info endpoint with the app's own session id and device id as headers, so
        // the answer is the signed-in user's record.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.streaming.example/auth/api/v1/user/info").openConnection();
        connection.setRequestProperty("session-id", prefs().getSessionId());
        connection.setRequestProperty("box-id", prefs().getAndroidId());
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body as UTF-8 and returns only its "response" object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        }
    }
}
