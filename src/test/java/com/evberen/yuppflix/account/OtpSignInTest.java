package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.SignInTest.click;
import static com.evberen.yuppflix.account.SignInTest.open;
import static com.evberen.yuppflix.account.SignInTest.prefs;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.text;
import static com.evberen.yuppflix.account.SignInTest.toast;
import static com.evberen.yuppflix.account.SignInTest.type;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evberen.yuppflix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Sign-in with an OTP instead of a password (the OTP box ticked on SignInFragment). */
@RunWith(RobolectricTestRunner.class)
public class OtpSignInTest {

    @Before
    public void server() throws Exception {
        SignInTest.start();
    }

    @Test
    public void otpSentToTheTypedNumberSignsItsUserIn() throws Exception {
        StubServer.giveSubscription("asha@mail.example", 301);
        Activity signIn = open("nav_signin", "Intro>");
        click(signIn, R.id.otplogin_checkbox);
        type(signIn, R.id.userMobile, "9800000001");
        click(signIn, R.id.signInButton);
        Intent next = started();
        assertEquals("nav_otp_fromsignin", next.getStringExtra("load_fragment"));

        Activity otp = open(next);
        until(() -> "An OTP has been sent to ******0001".equals(toast()));
        assertTrue(text(otp, R.id.headerNote).contains("******0001"));
        type(otp, R.id.otp_enterLayout, StubServer.lastOtp("919800000001"));
        click(otp, R.id.verifyButton);
        assertEquals("nav_home", started().getStringExtra("load_fragment"));
        assertEquals("10001", prefs.getUserId());
        assertEquals(1, prefs.getMobileStatus());
    }
}
