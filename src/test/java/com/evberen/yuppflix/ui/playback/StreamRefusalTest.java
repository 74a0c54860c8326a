/*
 * Opens the player for titles whose stream request is refused. For each, it checks the refusal
 * dialog, the Intent each button starts, and that the player finishes without creating its
 * playback fragment. The helpers work in a pair: episode taps the first episode, follows the
 * opened player and waits for a new dialog; answer then taps the button with a given label and
 * takes the next activity the application was asked to start. Whether the user is signed in, and
 * the card status, mobile status and number stored in AppPreferences, decide which refusal appears
 * and where Subscribe leads.
 */
package com.evberen.yuppflix.ui.playback;

import static com.evberen.yuppflix.ui.playback.PlayTest.details;
import static com.evberen.yuppflix.ui.playback.PlayTest.home;
import static com.evberen.yuppflix.ui.playback.PlayTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The stream request's refusals (PlayerActivity's error codes): each one's dialog and where it leads; nothing plays. */
@RunWith(RobolectricTestRunner.class)
public class StreamRefusalTest {

    @Before
    public void fresh() throws Exception {
        PlayTest.reset();
    }

    @Test
    public void signedOutTheEpisodeAsksToSignIn() throws Exception {
        // home() with no sign-in leads to the sign-in refusal.
        Activity player = episode(details(home(), "tvshow", "city-lights"), "Sign in required", "Please sign in");
        Intent next = answer("Sign In");
        // The load_fragment value names the sign-in screen entered from details, and "from" marks
        // the player as the origin.
        assertEquals("nav_signin_fromDetails", next.getStringExtra("load_fragment"));
        assertEquals("Player>", next.getStringExtra("from"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutAPackageSubscribeTakesThePathTheStoredStatusesGive() throws Exception {
        Activity details = details(signedIn("asha@mail.example", 0), "tvshow", "city-lights");
        // The preferences are taken from the application, so values set here are read by the
        // players opened later in this test.
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

        Activity player = episode(details, "Subscription required", "Subscribe to watch City Lights");
        Intent pricing = answer("Subscribe");
        assertEquals("nav_pricing_page", pricing.getStringExtra("load_fragment"));
        // With the statuses as they stand after sign-in, pricing is opened as a non-prorated
        // request; setCardStatus(1) below turns it prorated.
        assertEquals(false, pricing.getBooleanExtra("isproratedrequest", true));
        // The refused episode's id and source travel with the pricing screen.
        assertEquals("20111", pricing.getStringExtra("playingcontentid"));
        assertEquals("S", pricing.getStringExtra("playingcontentsource"));
        assertTrue(player.isFinishing());

        // Each further episode call opens a fresh player from the same details page; a null
        // message skips the message check.
        prefs.setCardStatus(1);
        episode(details, "Subscription required", null);
        assertEquals(true, answer("Subscribe").getBooleanExtra("isproratedrequest", false));

        // The outcomes show a precedence: an empty number wins over mobile status 0, which in turn
        // wins over the card status.
        prefs.setMobileStatus(0);
        episode(details, "Subscription required", null);
        assertEquals("nav_otp", answer("Subscribe").getStringExtra("load_fragment"));
        prefs.setMobileNumber("");
        episode(details, "Subscription required", null);
        assertEquals("nav_new_mobile", answer("Subscribe").getStringExtra("load_fragment"));

        player = episode(details, "Subscription required", null);
        // Cancel starts no activity, so getNextStartedActivity gives null, yet the player still
        // finishes.
        assertNull(answer("Cancel"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void anUnverifiedNumberIsSentToVerification() throws Exception {
        Activity player = episode(details(signedIn("ben@mail.example", 0), "tvshow", "city-lights"),
                "Verify your mobile number", "Please verify your mobile number to watch");
        // This is the _fromDetails variant of the OTP screen, unlike nav_otp reached through
        // Subscribe.
        assertEquals("nav_otp_fromDetails", answer("Verify").getStringExtra("load_fragment"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void anyOtherRefusalShowsItsMessageAndLeaves() throws Exception {
        Activity home = home();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("movieId", "999");
        // The player is opened directly through Navigator, skipping the details page, with only
        // movieId 999 in the extras.
        Navigator.getInstance(home).openPlayer("movie", null, null, extras, PlayerActivity.class);
        Activity player = Launch.follow(home);
        // This refusal comes as a toast, not a dialog, so the test waits until one has been shown.
        PlayTest.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("This title is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertNull(PlayTest.fragment(player));
    }

    /** Taps a season's first episode on the details page: the player opens with a refusal, nothing plays. */
    private static Activity episode(Activity details, String title, String message) throws Exception {
        ((RecyclerView) details.findViewById(R.id.episodesRecyclerView)).getChildAt(0).performClick();
        // The latest dialog is noted before the player opens, so the wait below sees a dialog from
        // this player and not one left by an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity player = Launch.follow(details);
        PlayTest.until(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        if (message != null) {
            assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        }
        // A null fragment shows that the refusal stopped the player before playback was set up.
        assertNull(PlayTest.fragment(player));
        return player;
    }

    /** Taps the refusal dialog's button with this label; returns the screen it opens, or null. */
    private static Intent answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView left = dialog.findViewById(R.id.dialog_left_btn), right = dialog.findViewById(R.id.dialog_right_btn);
        (left.getText().toString().equals(button) ? left : right).performClick();
        // Robolectric removes the Intent it returns from its queue, so each answer sees only what
        // its own tap started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
