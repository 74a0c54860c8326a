/*
 * Tests the Account Settings list that a signed-in user reaches from the Account tab, and the
 * Preferences list below it. Each test starts from AccountTabTest.fresh, signs in with signedIn,
 * finds rows with row and builds each started screen with open, since starts are only recorded.
 * The checks cover the stored languages and genres shown in the rows and the fragment each row
 * asks for. They also cover back from settings leading to the Account tab, the rows surviving
 * being scrolled off a short window, and sign-out clearing the user and changing the session.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.AccountTabTest.content;
import static com.evberen.yuppflix.account.AccountTabTest.has;
import static com.evberen.yuppflix.account.AccountTabTest.open;
import static com.evberen.yuppflix.account.AccountTabTest.prefs;
import static com.evberen.yuppflix.account.AccountTabTest.row;
import static com.evberen.yuppflix.account.AccountTabTest.signedIn;
import static com.evberen.yuppflix.account.SignInTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Account settings and preferences (AccountSettingsFragment): the lists, opening each item, signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void start() throws Exception {
        AccountTabTest.fresh();
    }

    @Test
    public void listsShowTheStoredChoicesAndOpenEachItem() throws Exception {
        Activity home = signedIn("asha@mail.example", "secret1");
        row(home, "Account Settings").performClick();
        Activity settings = open();
        // The Preferences row shows the stored languages and genres together as one comma-joined
        // text.
        assertTrue(has(row(settings, "Preferences"), "te,hi,drama,family"));
        String[][] items = {{"Change Password", "nav_update_password"}, {"Update Mobile Number", "nav_update_mobile_number"},
                {"Active Packs", "nav_activepackages"}, {"Preferences", "nav_preferences"}};
        // Each click's intent is read before the next click, so every row is checked against its
        // own start.
        for (String[] item : items) {
            row(settings, item[0]).performClick();
            assertEquals(item[1], started().getStringExtra("load_fragment"));
        }

        row(settings, "Preferences").performClick();
        Activity preferences = open();
        assertTrue(has(row(preferences, "Languages"), "te,hi"));
        assertTrue(has(row(preferences, "Genres"), "drama,family"));
        row(preferences, "Genres").performClick();
        assertEquals("nav_genres_fromAccountPreferences", started().getStringExtra("load_fragment"));

        // Preferences closed, back on the settings below it leads to the Account tab.
        preferences.finish();
        settings.onBackPressed();
        assertEquals("nav_account", started().getStringExtra("load_fragment"));
    }

    @Test
    @Config(qualifiers = "h120dp") // a short window, as in split screen: the list shows one row at a time
    public void onAShortScreenTheStoredChoicesStayShownAfterScrolling() throws Exception {
        Activity home = signedIn("asha@mail.example", "secret1");
        row(home, "Account Settings").performClick();
        Activity settings = open();
        // Scrolling down to Sign Out pushes Preferences out of the short window; row then scrolls
        // back, so the choices must be shown again on the rebound row.
        row(settings, "Sign Out");
        assertTrue(has(row(settings, "Preferences"), "te,hi,drama,family"));
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToTheSignedOutAccount() throws Exception {
        Activity home = signedIn("asha@mail.example", "secret1");
        String session = prefs().getSessionId();
        row(home, "Account Settings").performClick();
        Activity settings = open();
        row(settings, "Sign Out").performClick();
        // loaded waits until Home shows the Account tab with its progress bar gone.
        Activity account = AccountTabTest.loaded(Launch.follow(settings));

        assertTrue(account instanceof HomeActivity);
        assertEquals("You have been signed out", ShadowToast.getTextOfLatestToast());
        row(account, "Sign In");
        assertFalse(has(content(account), "Account Settings"));
        assertEquals("", prefs().getUserId());
        assertEquals("", prefs().getUserName());
        // The session must be neither empty nor the signed-in one, so signing out leaves a new
        // session id.
        assertFalse(prefs().getSessionId().isEmpty() || prefs().getSessionId().equals(session));
    }
}
