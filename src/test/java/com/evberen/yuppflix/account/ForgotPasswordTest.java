/*
 * Robolectric tests that drive the forgot-password screen, reached from the sign-in screen,
 * against the stub server that SignInTest.start prepares. They reuse SignInTest's static helpers:
 * open builds a screen from a fragment key and a "from" path, started reads the intent the app
 * last launched, and until waits on a condition. One test walks a malformed, an unregistered and a
 * registered address in turn on one screen. The other leaves the screen while a request is still
 * pending.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.SignInTest.click;
import static com.evberen.yuppflix.account.SignInTest.leave;
import static com.evberen.yuppflix.account.SignInTest.open;
import static com.evberen.yuppflix.account.SignInTest.screen;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.toast;
import static com.evberen.yuppflix.account.SignInTest.type;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Forgotten password (ForgotPasswordFragment), from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void server() throws Exception {
        // Every helper imported here belongs to SignInTest, so its start must run before each
        // test.
        SignInTest.start();
    }

    @Test
    public void validAddressGetsTheServersMessageAndReturnsAnInvalidOneItsError() throws Exception {
        // open shows sign-in with the path "Intro>", and the click on Forgot password only
        // launches an intent, which started then returns.
        click(open("nav_signin", "Intro>"), R.id.signinForgotpassword);
        Intent next = started();
        assertEquals("nav_forgotPassword", next.getStringExtra("load_fragment"));
        Activity forgot = open(next);
        type(forgot, R.id.forgotPassword_emailText, "asha.mail.example");
        click(forgot, R.id.forgotPasswordButton);
        // The field error is asserted right after the click, without until, so an address with no
        // @ is rejected before anything reaches the server.
        assertEquals(forgot.getString(R.string.errorWrongEmailField), SignUpTest.error(forgot, R.id.forgotPasswordEmailTextLayout));

        type(forgot, R.id.forgotPassword_emailText, "nobody@mail.example");
        click(forgot, R.id.forgotPasswordButton);
        // until waits for the server's reply toast. isFinishing still being false shows that an
        // unregistered address keeps the screen open for another try.
        until(() -> "This email is not registered".equals(toast()));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.forgotPassword_emailText, "asha@mail.example");
        click(forgot, R.id.forgotPasswordButton);
        until(() -> "A link to reset your password has been sent to asha@mail.example".equals(toast()));
        // Only the accepted address both names itself in the toast and closes the screen.
        until(forgot::isFinishing);
    }

    @Test
    public void leavingBeforeTheReplyArrivesClosesQuietly() throws Exception {
        click(open("nav_signin", "Intro>"), R.id.signinForgotpassword);
        // screen keeps the ActivityController rather than the Activity, so leave can later drive
        // the lifecycle while the request is still pending.
        ActivityController<ContentProviderActivity> forgot = screen(started());
        type(forgot.get(), R.id.forgotPassword_emailText, "asha@mail.example");
        click(forgot.get(), R.id.forgotPasswordButton);
        // The test passes if destroying the screen before the reply, and the reply's later
        // arrival, throw nothing.
        leave(forgot);
    }
}
