/*
 * Robolectric tests of the sign-up screen reached from the intro and from Home, driven with
 * SignInTest's static helpers and its start(). One test checks the page texts, defaults and
 * promotional link, then signs up a new account, which must lead to the OTP screen with the user
 * stored in prefs. The other submits one bad field at a time and checks that each error lands on
 * its own layout while nothing is sent. fill() types all three fields and taps the button, and
 * error() reads a layout's error as a string.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.SignInTest.click;
import static com.evberen.yuppflix.account.SignInTest.fromIntro;
import static com.evberen.yuppflix.account.SignInTest.open;
import static com.evberen.yuppflix.account.SignInTest.prefs;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.text;
import static com.evberen.yuppflix.account.SignInTest.toast;
import static com.evberen.yuppflix.account.SignInTest.type;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Sign-up (SignUpFragment): the form, its links and checks, the account made and OTP verification next. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void server() throws Exception {
        // Shares SignInTest's reset so SignInTest.prefs is refreshed for this test too.
        SignInTest.start();
    }

    @Test
    public void formCreatesTheAccountAndOtpVerificationFollows() throws Exception {
        Activity signUp = fromIntro(R.id.getTrialButton);
        List<String> texts = Launch.texts(signUp);
        assertTrue(texts.contains("Create your account"));
        assertTrue(texts.contains("Free for the first 7 days in India"));
        assertEquals("  +91", text(signUp, R.id.userMobileCode_singup));
        // The promotional box starts ticked.
        assertTrue(((CheckBox) signUp.findViewById(R.id.promotionalCheckBox)).isChecked());

        // The test calls the text's first ClickableSpan onClick itself, as a tap on the link
        // would.
        TextView promotional = signUp.findViewById(R.id.prmotionalTextView);
        ((Spanned) promotional.getText()).getSpans(0, promotional.length(), ClickableSpan.class)[0].onClick(promotional);
        // Robolectric only records the started intent, so the web screen is built from it by hand
        // to see what it loads.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, started()).setup().get();
        assertEquals("http://www.tvportal.example/PromotionalTerms.aspx", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The email belongs to an existing account, so the server refuses it with a toast and no
        // screen starts.
        fill(signUp, "asha@mail.example", "9800000055", "secret9");
        until(() -> "An account with this email or mobile number already exists".equals(toast()));
        // With a new email and the same mobile the account is created, so the refusal came from
        // the email and the mobile is free.
        fill(signUp, "new@mail.example", "9800000055", "secret9");
        Intent otp = started();
        assertEquals("nav_otp_fromsignup", otp.getStringExtra("load_fragment"));
        // The sign-up screen extends its breadcrumb with its page title, so the OTP screen
        // receives "Intro>" followed by that title.
        assertEquals("Intro>Create TvPortal Account>", otp.getStringExtra("from"));
        assertEquals("10004", prefs.getUserId());
        // The 91 code is stored in front of the typed 10 digits.
        assertEquals("919800000055", prefs.getMobileNumber());
        // The password is not written to the app's preferences file.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("YuppFlix_Preference", 0).getAll().containsValue("secret9"));
    }

    @Test
    public void malformedEmailShortNumberOrShortPasswordShowsItsErrorAndSendsNothing() throws Exception {
        Activity signUp = open("nav_signup", "Home>");
        // Each fill taps the button, so every bad field is a separate submit on the same screen.
        fill(signUp, "new@", "9800000055", "secret9");
        // A bad email shows its error on the email layout, apart from the mobile layout that
        // sign-in uses for emails.
        assertEquals(signUp.getString(R.string.errorWrongEmailField), error(signUp, R.id.emailSupportLayout));
        fill(signUp, "new@mail.example", "9800055", "secret9");
        assertEquals(signUp.getString(R.string.errorWrongMobileField), error(signUp, R.id.mobileTextInputLayout));
        fill(signUp, "new@mail.example", "9800000055", "short");
        assertEquals(signUp.getString(R.string.errorPasswordField), error(signUp, R.id.passwordSupportLayout));
        // One idle second lets any request that went out start a screen or store a user before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("", prefs.getUserId());
    }

    /** Signs a new account up through the app (from Home's promotion) and opens the OTP screen it leads to. */
    static Activity newAccount(String mobile) throws Exception {
        // Opened from Home, the sign-up leads straight to the OTP screen, which is opened and
        // settled from the started intent.
        Activity signUp = open("nav_signup", "Home>");
        fill(signUp, "new@mail.example", mobile, "secret9");
        return open(started());
    }

    static void fill(Activity signUp, String email, String mobile, String password) {
        // Fields are filled before the single tap, so the form validates all three together.
        type(signUp, R.id.emailText, email);
        type(signUp, R.id.userMobile, mobile);
        type(signUp, R.id.password, password);
        click(signUp, R.id.sign_up_button);
    }

    static String error(Activity screen, int layout) {
        // String.valueOf gives "null" when the layout has no error, so comparisons fail with a
        // message instead of throwing.
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }
}
