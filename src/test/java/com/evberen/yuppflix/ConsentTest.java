/*
 * Exercises the consent dialog over Home: HomeTabTest.laterLaunch prepares a launch for a country
 * code, Launch.launch starts the app and StubServer signs a user in. consent finds the showing
 * dialog of a ConsentDialogFragment, and text reads one of its TextViews. links taps every
 * ClickableSpan on the agreement line, checks that each opens WebViewActivity and collects the url
 * extras. A signed-in user gets the full agreement, a visitor gets only a cookie notice, and a
 * null country gets nothing.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.activity.WebViewActivity;
import com.evberen.yuppflix.ui.consent.ConsentDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private static final String PRIVACY_URL = "https://www.tvportal.example/help/privacy-terms";
    private static final String COOKIE_URL = "https://www.tvportal.example/help/cookie-policy";

    /** The consent dialog Home shows, or null. */
    private static Dialog consent(Activity home) {
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // A fragment counts only while its dialog shows, so a dismissed one still in the
            // manager is skipped.
            if (fragment instanceof ConsentDialogFragment && ((ConsentDialogFragment) fragment).getDialog().isShowing()) {
                return ((ConsentDialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps each link of the dialog's agreement line; returns the pages they open. */
    private static String links(Dialog dialog) {
        TextView line = (TextView) dialog.findViewById(R.id.terms_conditions_txt);
        StringBuilder urls = new StringBuilder();
        for (ClickableSpan link : ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)) {
            link.onClick(line);
            // HomeTabTest.started supplies the intent this tap launched, which must be for
            // WebViewActivity.
            Intent page = HomeTabTest.started();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            urls.append(page.getStringExtra("url")).append(' ');
        }
        // Space-separated in span order, e.g. the terms, privacy and cookie pages for the
        // signed-in dialog.
        return urls.toString().trim();
    }

    @Test
    public void aSignedInUserMustTickTheBoxAndOnceAcceptedIsNotAskedAgain() throws Exception {
        AppPreferences preferences = HomeTabTest.laterLaunch("GB");
        preferences.setSessionId(StubServer.signIn(HomeTabTest.DEVICE_ID, "ben@mail.example"));
        Activity home = Launch.launch();

        Dialog dialog = consent(home);
        // The full agreement text, shown to a signed-in user who has not yet accepted.
        assertTrue(text(dialog, R.id.gdprprivacy_txt).startsWith("We have updated our Privacy Policy and Cookie Policy."));
        assertEquals("I agree to the VidApp Terms & Conditions , Privacy Policy and Cookie Policy", text(dialog, R.id.terms_conditions_txt));
        assertEquals("https://www.vidapp.example/termsconditions.aspx " + PRIVACY_URL + " " + COOKIE_URL, links(dialog));
        View start = dialog.findViewById(R.id.startwatching_button);
        // Start stays disabled until the terms box is ticked.
        assertFalse(start.isEnabled());
        dialog.findViewById(R.id.checkbox_terms).performClick();
        start.performClick();
        assertFalse(dialog.isShowing());
        // A new launch finds no dialog once consent is accepted.
        assertNull(consent(Launch.launch()));

        // The acceptance reached the server: on another device the same user gets only the cookie notice.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        preferences.setSessionId(StubServer.signIn("another-device", "ben@mail.example"));
        // With both local flags cleared, only the server's record can skip the full agreement.
        preferences.setBoolean("pref_key_is_user_consented", false);
        preferences.setBoolean("pref_key_is_user_consented_for_cookie", false);
        Dialog notice = consent(Launch.launch());
        assertTrue(text(notice, R.id.gdprprivacy_txt).startsWith("We use cookies"));
        assertEquals(View.GONE, notice.findViewById(R.id.checkbox_terms).getVisibility());
    }

    @Test
    public void aSignedOutVisitorGetsTheCookieNoticeOnce() throws Exception {
        AppPreferences preferences = HomeTabTest.laterLaunch("GB");
        Dialog notice = consent(Launch.launch());

        assertTrue(text(notice, R.id.gdprprivacy_txt).startsWith("We use cookies"));
        assertEquals(View.GONE, notice.findViewById(R.id.checkbox_terms).getVisibility());
        assertEquals("Cookie Policy", text(notice, R.id.terms_conditions_txt));
        assertEquals(COOKIE_URL, links(notice));
        // Start works at once here, since the checkbox is hidden.
        notice.findViewById(R.id.startwatching_button).performClick();
        assertFalse(notice.isShowing());
        assertTrue(preferences.getBoolean("pref_key_is_user_consented_for_cookie"));
        // The stored cookie flag keeps the next launch from showing a dialog.
        assertNull(consent(Launch.launch()));
    }

    @Test
    public void theNoticeIsBuiltAgainWhenTheSystemRecreatesHomeInANewProcess() throws Exception {
        HomeTabTest.laterLaunch("GB");
        Launch.launch();
        // Built directly so the controller can recreate it; Launch.follow takes it through
        // start-up.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Launch.follow(home.get());
        assertNotNull(consent(home.get()));

        // A new process starts with the dialog's static fields unset.
        ReflectionHelpers.setStaticField(ConsentDialogFragment.class, "dialogParams", null);
        // Recreation restores the fragment, which must build its dialog again with dialogParams
        // null.
        home.recreate();
        Dialog notice = consent(home.get());
        assertTrue(text(notice, R.id.gdprprivacy_txt).startsWith("We use cookies"));
    }

    @Test
    public void outsideTheConsentCountriesNothingIsAsked() throws Exception {
        AppPreferences preferences = HomeTabTest.laterLaunch(null);
        assertNull(consent(Launch.launch()));
        // Both flags are set to true although no dialog appeared.
        assertTrue(preferences.getBoolean("pref_key_is_user_consented") && preferences.getBoolean("pref_key_is_user_consented_for_cookie"));
    }
}
