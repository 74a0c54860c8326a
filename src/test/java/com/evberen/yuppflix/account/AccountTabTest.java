/*
 * Tests the Account tab, signed out and signed in, and holds the helpers the other account tests
 * share. A test starts with fresh and reaches the tab through accountTab or signedIn. It finds
 * rows with row, which scrolls the first visible list item by item, and checks texts with has,
 * which searches only visible views. Because Robolectric records activity starts without creating
 * the activities, open builds the next started screen with setup, and returned hands a finished
 * screen's result back to its caller. loaded is the wait point after any step that rebuilds the
 * tab: it holds until the AccountFragment shows and its progress bar is gone.
 */
package com.evberen.yuppflix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.account.AccountFragment;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.util.DividerDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

/** The Account tab (AccountFragment in HomeActivity), signed out and signed in; its helpers serve the other account tests. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    @Before
    public void start() throws Exception {
        fresh();
    }

    @Test
    public void signedOutMenuOffersSignInSignUpWithThePromoAndTheHelpPages() throws Exception {
        Activity home = accountTab();
        row(home, "Sign In").performClick();
        Intent signIn = started();
        assertEquals("nav_account_sign_in", signIn.getStringExtra("load_fragment"));
        // The "from" extra carries the path the user came by, ending in ">".
        assertEquals("Account>", signIn.getStringExtra("from"));

        View signUp = row(home, "Start Free Trial");
        // The sign-up row's text is drawn in the bloodOrange color.
        assertEquals(home.getResources().getColor(R.color.bloodOrange), ((TextView) signUp.findViewById(R.id.accountMenuItem)).getCurrentTextColor());
        signUp.performClick();
        assertEquals("nav_signup", started().getStringExtra("load_fragment"));

        String[][] pages = {{"FAQ", "faq"}, {"Ways to Watch", "ways-to-watch"}, {"Privacy and Terms", "privacy-terms"}};
        for (String[] page : pages) {
            row(home, page[0]).performClick();
            Activity web = open();
            // Each help page opens a screen whose WebView loads the help address ending in that
            // page's slug.
            assertEquals("https://www.tvportal.example/help/" + page[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void signedInHeaderShowsTheProfileFromUserInfoWithOneDivider() throws Exception {
        Activity home = signedIn("asha@mail.example", "secret1");
        View header = row(home, "asha@mail.example");
        assertEquals("+919800000001", ((TextView) header.findViewById(R.id.userMobileNumber)).getText().toString());
        row(home, "Account Settings");
        assertFalse(has(content(home), "Sign In"));
        // Only user/info gives the name.
        assertEquals("Asha Rao", prefs().getName());
        // The tab was built, then rebuilt after user/info: its list still draws one set of dividers.
        Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
        decorations.setAccessible(true);
        List<?> drawn = (List<?>) decorations.get(content(home).findViewById(R.id.accountFragmentRecyclerView));
        assertEquals(1, drawn.size());
        assertTrue(drawn.get(0) instanceof DividerDecoration);
    }

    @Test
    public void anExpiredSessionOnReturningToTheTabShowsTheDialogAndLeavesTheScreenTouchable() throws Exception {
        Launch.launch();
        // The Account tab, as nav_account opens it; then the session expires while the app is away.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("currentItem", 3)).setup();
        loaded(home.get());
        StubServer.reset();
        // Pausing and then resuming makes the tab check the session again on return.
        home.pause().resume();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Session Expired", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // The FLAG_NOT_TOUCHABLE bit must be clear, so the screen still takes touches while the
        // dialog shows.
        assertEquals(0, home.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** A fresh start (Launch.fresh), the intro already seen. */
    static void fresh() throws Exception {
        Launch.fresh();
        // Marks the intro as seen, so a launch goes straight to Home.
        prefs().setFirstLaunch(1);
    }

    static AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The app started from its launcher (or home), on its Account tab. */
    static Activity accountTab() throws Exception {
        return accountTab(Launch.launch());
    }

    private static Activity accountTab(Activity home) throws Exception {
        home.findViewById(R.id.nav_account).performClick();
        return loaded(home);
    }

    /** Waits until the Account tab shows and has its user/info answer. */
    static Activity loaded(Activity home) throws Exception {
        // A fragment must be shown, the first one must be the AccountFragment, and its progress
        // bar must be GONE, which happens once user/info has answered.
        until(() -> !Launch.visibleFragments(home).isEmpty() && Launch.visibleFragments(home).get(0) instanceof AccountFragment
                && content(home).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return home;
    }

    /** Signs in on the app's sign-in screen from the Account tab; returns home on its Account tab. */
    static Activity signedIn(String email, String password) throws Exception {
        Activity home = accountTab();
        row(home, "Sign In").performClick();
        Activity signIn = open();
        ((EditText) signIn.findViewById(R.id.userMobile)).setText(email);
        ((EditText) signIn.findViewById(R.id.userPassword)).setText(password);
        signIn.findViewById(R.id.signInButton).performClick();
        // follow gives the screen that sign-in leads to: either Home or the screen asking about an
        // unverified number.
        Activity next = Launch.follow(signIn);
        if (!(next instanceof HomeActivity)) {
            // An unverified number is asked for first; back leads home.
            next.onBackPressed();
            next = Launch.follow(next);
        }
        return accountTab(next);
    }

    /** The view of the fragment the user sees. */
    static View content(Activity screen) {
        // Returns the first visible fragment's view; with no fragment shown, this throws instead
        // of returning null.
        return Launch.visibleFragments(screen).get(0).getView();
    }

    /** The row of the screen's list that shows a text, scrolled into view. */
    static View row(Activity screen, String text) {
        // Takes the first visible RecyclerView under the fragment's view, searching depth first; a
        // list inside a hidden container is passed over.
        RecyclerView list = (RecyclerView) find(content(screen), view -> view instanceof RecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Each position is scrolled to and idled for 50 ms so its holder gets laid out; a
            // holder that is still null is skipped rather than failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && has(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Whether a shown view, or one inside it, shows the text. */
    static boolean has(View view, String text) {
        // Matches the whole text exactly, so "Sign In" does not match a longer label that contains
        // it.
        return find(view, shown -> shown instanceof TextView && text.equals(((TextView) shown).getText().toString())) != null;
    }

    private static View find(View view, Predicate<View> match) {
        // A view that is not VISIBLE ends the search of its subtree with null, even when it
        // matches; a visible match returns itself. Children are tried in order, and only for a
        // ViewGroup, so the first match found depth first wins.
        if (view.getVisibility() != View.VISIBLE || match.test(view)) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the app starts, created as the system would. */
    static Activity open() throws Exception {
        Intent intent = started();
        // The class comes from the intent's component, so the screen is built from the same intent
        // the app started it with.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    static void returned(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the result to the caller's onActivityResult along with the intent the finished
        // screen was started with.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
