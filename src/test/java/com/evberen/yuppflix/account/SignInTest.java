/*
 * Robolectric tests drive the sign-in screen through its real views against StubServer, then check
 * the preferences and the next screen the app starts. Each test begins from start(), which calls
 * Launch.fresh and rereads prefs. open() builds a ContentProviderActivity from a
 * load_fragment/from intent, after one launch if no session id is stored, and settled() waits
 * until the form is shown. Server replies arrive off the main thread, so assertions on toasts and
 * started screens poll through until(), which idles the main looper in 20 ms steps. SignUpTest and
 * WhyUsTest reuse these static helpers and the shared prefs field.
 */
package com.evberen.yuppflix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Sign-in (SignInFragment) with email or mobile number and password, or with an OTP, from the intro and from a details page. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Reassigned by every start(), after Launch.fresh, so helpers and SignUpTest (through its
     * static import) read the instance for the running test.
     */
    static AppPreferences prefs;

    @Before
    public void server() throws Exception {
        // Runs before each test, so no test depends on state that another test left behind.
        start();
    }

    /** A fresh start for a test (Launch.fresh). */
    static void start() throws Exception {
        Launch.fresh();
        // Taken after Launch.fresh, so it is the instance that follows the fresh start rather than
        // one held from an earlier test.
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emailAndRightPasswordSignInAndGoHome() throws Exception {
        Activity signIn = fromIntro(R.id.intro_signIn);
        assertTrue(Launch.texts(signIn).contains("Welcome back"));
        // A wrong password goes to the server first, so the failure path is checked before the
        // subscription is given.
        submit(signIn, "asha@mail.example", "wrong12");
        // The code picker stays hidden for an email; it appears only once the field holds digits,
        // as the country-code test shows.
        assertEquals(View.GONE, signIn.findViewById(R.id.mobileCodeLayout).getVisibility());
        // The toast comes from an asynchronous reply, so the check polls rather than asserting at
        // once.
        until(() -> "Incorrect password".equals(toast()));
        // A failed sign-in leaves the user id as the empty string.
        assertEquals("", prefs.getUserId());

        // With a subscription on the account, sign-in routes to nav_home instead of the pricing
        // page.
        StubServer.giveSubscription("asha@mail.example", 301);
        submit(signIn, "asha@mail.example", "secret1");
        assertEquals("nav_home", started().getStringExtra("load_fragment"));
        assertEquals("10001", prefs.getUserId());
        assertEquals("919800000001", prefs.getMobileNumber());
    }

    @Test
    public void withTheOtpBoxTickedTheOtpSentToTheNumberSignsItsUserIn() throws Exception {
        StubServer.giveSubscription("asha@mail.example", 301);
        // The from extra is the breadcrumb the screen is opened with; here it is "Intro>".
        Activity signIn = open("nav_signin", "Intro>");
        // With the OTP box ticked no password is typed, and the button leads to the OTP screen
        // instead of signing in.
        click(signIn, R.id.otplogin_checkbox);
        type(signIn, R.id.userMobile, "9800000001");
        click(signIn, R.id.signInButton);
        Intent next = started();
        assertEquals("nav_otp_fromsignin", next.getStringExtra("load_fragment"));

        Activity otp = open(next);
        // All but the last four digits are masked: 9800000001 is shown as six stars followed by
        // 0001.
        until(() -> "An OTP has been sent to ******0001".equals(toast()));
        // StubServer keys the last OTP by the full number, which is the default 91 code followed
        // by the 10 typed digits.
        type(otp, R.id.otp_enterLayout, StubServer.lastOtp("919800000001"));
        click(otp, R.id.verifyButton);
        assertEquals("nav_home", started().getStringExtra("load_fragment"));
        assertEquals("10001", prefs.getUserId());
    }

    @Test
    public void numberWithPickedCountryCodeSignsInAndAsksForTheMobileFirst() throws Exception {
        Activity signIn = open("nav_signin", "Home>");
        type(signIn, R.id.userMobile, "5550100002");
        // Typing digits into the shared email/mobile field reveals the country-code picker, preset
        // to "  +91".
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.mobileCodeLayout).getVisibility());
        assertEquals("  +91", text(signIn, R.id.userMobileCode));

        click(signIn, R.id.userMobileCode);
        // Tapping the code opens a dialog whose list holds one row per country.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogListSignIn);
        // RecyclerView only creates rows during layout, so without measuring and laying it out in
        // a 480x2000 box the loop below would see no children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every laid-out row whose flag text starts with "United States" is clicked; only rows
            // that fit in the 2000 px box are examined.
            if (((TextView) row.findViewById(R.id.flagText)).getText().toString().startsWith("United States")) row.performClick();
        }
        assertEquals("  +1", text(signIn, R.id.userMobileCode));
        // Picking a country also stores that country's flag icon path in prefs.
        assertTrue(prefs.getFlagIcon().endsWith("/us.png"));

        type(signIn, R.id.userPassword, "secret2");
        click(signIn, R.id.signInButton);
        // After this sign-in the app routes to nav_new_mobile, and the stored mobile status reads
        // 0.
        assertEquals("nav_new_mobile", started().getStringExtra("load_fragment"));
        // The number is stored as the picked code without the plus sign followed by the digits:
        // "+1" and 5550100002 give 15550100002.
        assertEquals("15550100002", prefs.getMobileNumber());
        assertEquals(0, prefs.getMobileStatus());
    }

    @Test
    public void emptyOrMalformedInputShowsItsErrorAndSendsNothing() throws Exception {
        Activity signIn = open("nav_signin", "Home>");
        String email = signIn.getString(R.string.errorEmailField), mobile = signIn.getString(R.string.errorWrongMobileField);
        String password = signIn.getString(R.string.errorPasswordField);
        // Each row holds the input, the password and the expected error: an empty or incomplete
        // email, a 5-character password, a 7-digit number and a 3-character password.
        String[][] cases = {{"", "secret1", email}, {"asha@", "secret1", email}, {"asha@mail.example", "12345", password},
                {"9800001", "secret1", mobile}, {"9800000001", "123", password}};
        for (String[] c : cases) {
            type(signIn, R.id.userMobile, c[0]);
            type(signIn, R.id.userPassword, c[1]);
            click(signIn, R.id.signInButton);
            // Password errors sit on the password layout; every other error sits on the layout of
            // the shared email/mobile field.
            int layout = c[2].equals(password) ? R.id.passwordTextInputLayout : R.id.mobileTextInputLayout_signin;
            // The typed input is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[2], String.valueOf(((TextInputLayout) signIn.findViewById(layout)).getError()));
            // A rejected form leaves the button enabled, so the next case can submit again.
            assertTrue(signIn.findViewById(R.id.signInButton).isEnabled());
        }
        // One idle second gives any request that slipped through time to toast or start a screen
        // before the check that neither happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void fromDetailsAPayingUserGoesBackAndOthersToPricing() throws Exception {
        // Opened as from a details page, a user without a subscription is sent to nav_pricing_page
        // and the sign-in screen finishes.
        Activity signIn = open("nav_signin_fromDetails", "Movies>");
        submit(signIn, "asha@mail.example", "secret1");
        assertEquals("nav_pricing_page", started().getStringExtra("load_fragment"));
        assertTrue(signIn.isFinishing());

        StubServer.giveSubscription("asha@mail.example", 301);
        Activity again = open("nav_signin_fromDetails", "Movies>");
        submit(again, "asha@mail.example", "secret1");
        // With a subscription the screen only finishes with RESULT_OK, returning to the page below
        // instead of starting a new one.
        until(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** Starts the app to its intro, taps one of its buttons and returns the screen that opens, settled. */
    static Activity fromIntro(int button) throws Exception {
        // Launch.launch returns the intro screen; the tapped button decides which screen
        // Launch.follow yields.
        Activity intro = Launch.launch();
        intro.findViewById(button).performClick();
        return settled(Launch.follow(intro));
    }

    /** Opens a screen as Navigator.openContent does (after a start-up, for the session), and returns it settled. */
    static Activity open(String type, String from) throws Exception {
        // Launching once stores a session id; later opens in the same test skip the launch.
        if (prefs.getSessionId().isEmpty()) Launch.launch();
        // Clears intents queued by the launch, so started() returns one that this screen starts
        // and not a leftover.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // load_fragment picks the fragment the activity hosts, and from carries the breadcrumb
        // that later screens extend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentProviderActivity.class)
                .putExtra("load_fragment", type).putExtra("from", from);
        return open(intent);
    }

    static Activity open(Intent intent) throws Exception {
        // Drops the controller; callers that must drive the lifecycle use screen() instead.
        return settled(screen(intent).get());
    }

    /** Creates the screen an intent names, as the system would, keeping its controller. */
    static ActivityController<ContentProviderActivity> screen(Intent intent) {
        // setup() takes the activity through create, start and resume, so it is visible before it
        // is returned.
        return Robolectric.buildActivity(ContentProviderActivity.class, intent).setup();
    }

    /** Leaves a screen with back, as the user does, and lets the system destroy it; then runs the main looper while a reply still on its way arrives. */
    static void leave(ActivityController<?> screen) throws InterruptedException {
        // Back goes first so the screen handles leaving as it does for a user, then the controller
        // runs the teardown callbacks in lifecycle order.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Unlike until(), there is no condition: the loop always runs for the full 3 seconds,
        // idling 20 ms of looper time and sleeping 20 ms of real time per step so late background
        // callbacks run.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for the screen's page texts to arrive (the form shows when they have). */
    private static Activity settled(Activity screen) throws Exception {
        // Sign-in and sign-up screens each have their own form layout; other screens have neither,
        // so form is null and no wait happens.
        View form = screen.findViewById(R.id.signInLayout) != null ? screen.findViewById(R.id.signInLayout) : screen.findViewById(R.id.signUpLayout);
        // The form becomes visible once the page texts have loaded, so waiting for it ensures
        // assertions see the filled screen.
        if (form != null) until(() -> form.getVisibility() == View.VISIBLE);
        // Drains whatever was posted as the form appeared.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Signs a user in with a password through the sign-in screen and returns the screen it starts next. */
    static Intent signIn(String user, String password) throws Exception {
        // Opens the screen from Home, so a subscribed user lands on nav_home and the intent
        // returned is that one.
        submit(open("nav_signin", "Home>"), user, password);
        return started();
    }

    static void submit(Activity signIn, String user, String password) {
        // The same field takes either an email or a mobile number; the screen decides which from
        // the content.
        type(signIn, R.id.userMobile, user);
        type(signIn, R.id.userPassword, password);
        click(signIn, R.id.signInButton);
    }

    /** A view of the fragment shown (its progress bar, not the host's). */
    static View view(Activity screen, int id) {
        // Looks in the first visible fragment's own view, so an id the host also has resolves to
        // the fragment's; with no visible fragment get(0) fails.
        return Launch.visibleFragments(screen).get(0).getView().findViewById(id);
    }

    static boolean shows(Activity screen, Class<?> fragment) {
        // The empty check comes first, so a screen with no visible fragment gives false instead of
        // failing.
        return !Launch.visibleFragments(screen).isEmpty() && fragment.isInstance(Launch.visibleFragments(screen).get(0));
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void click(Activity screen, int view) {
        // Runs the click listener at once on the calling thread; any server reply still has to be
        // waited for.
        screen.findViewById(view).performClick();
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Runs the main looper, while the background requests complete, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 30 seconds of real time bound the wait; the condition is checked before the first idle,
        // so one that already holds returns at once.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" instead of looping forever.
            assertFalse("timed out", System.currentTimeMillis() > deadline);
            // Advances the main looper's clock by 20 ms and runs what fell due; the real sleep
            // lets background request threads progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next screen the app starts, once it has. */
    static Intent started() throws InterruptedException {
        // peek leaves the intent queued until one arrives.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // get removes the intent, so a later started() waits for a further screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        // Null before any toast, which is why callers compare with the literal first.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // The most recently shown dialog; earlier dialogs stay reachable only through their own
        // references.
        return ShadowDialog.getLatestDialog();
    }
}
