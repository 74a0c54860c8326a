/*
 * Robolectric tests for the screen where a mobile number is entered or replaced before it is
 * verified. They run on SignInTest's helpers and stub server. StubServer supplies the
 * subscriptions that route sign-in here and the codes it sent, so a test can type a right OTP. One
 * test replaces the number after sign-in. One leaves during the update. One follows the Details
 * flow, where the number and OTP steps swap inside a single screen.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.SignInTest.click;
import static com.evberen.yuppflix.account.SignInTest.leave;
import static com.evberen.yuppflix.account.SignInTest.open;
import static com.evberen.yuppflix.account.SignInTest.prefs;
import static com.evberen.yuppflix.account.SignInTest.screen;
import static com.evberen.yuppflix.account.SignInTest.shows;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.text;
import static com.evberen.yuppflix.account.SignInTest.toast;
import static com.evberen.yuppflix.account.SignInTest.type;
import static com.evberen.yuppflix.account.SignInTest.until;
import static com.evberen.yuppflix.account.SignInTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.mobile.MobileNumberFragment;
import com.evberen.yuppflix.ui.mobile.OtpVerificationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Entering or replacing the mobile number before its verification (MobileNumberFragment). */
@RunWith(RobolectricTestRunner.class)
public class MobileNumberTest {

    @Before
    public void server() throws Exception {
        SignInTest.start();
    }

    @Test
    public void signedInUserReplacesTheNumberAndVerifiesTheNewOne() throws Exception {
        // Gives ben a subscription first. The test then shows his sign-in intent opening the
        // number screen.
        StubServer.giveSubscription("ben@mail.example", 301);
        Activity mobile = open(SignInTest.signIn("ben@mail.example", "secret2"));
        // The field comes prefilled with the number the account already has.
        assertEquals("15550100002", text(mobile, R.id.verifyMobileNumberText));
        // The code entry stays hidden until a number has been sent.
        assertEquals(View.GONE, mobile.findViewById(R.id.verifyMobileCodeLayout).getVisibility());
        type(mobile, R.id.verifyMobileNumberText, "1555010");
        click(mobile, R.id.verifyButton_verifyNumber);
        // Seven digits fail the local 8 to 15 length rule, and the error is checked at once,
        // without until.
        assertEquals("mobile number should be 8-15 chars", SignUpTest.error(mobile, R.id.verifyMobileNumberLayout));
        type(mobile, R.id.verifyMobileNumberText, "919800000001");
        click(mobile, R.id.verifyButton_verifyNumber);
        // A well-formed number that another account holds is refused by the server with a toast.
        until(() -> "This mobile number is already registered".equals(toast()));

        // Plus sign and dashes are accepted: the OTP is looked up, and later saved, as
        // 15550100099, the digits alone.
        type(mobile, R.id.verifyMobileNumberText, "+1-555-0100-099");
        click(mobile, R.id.verifyButton_verifyNumber);
        Intent next = started();
        assertEquals("nav_otp_fromsignin", next.getStringExtra("load_fragment"));
        String sent = StubServer.lastOtp("15550100099");
        Activity otp = open(next);
        // The progress bar is already invisible when the OTP screen opens.
        assertEquals(View.INVISIBLE, view(otp, R.id.progressBar).getVisibility());
        type(otp, R.id.otp_enterLayout, sent);
        click(otp, R.id.verifyButton);
        assertEquals("nav_home", started().getStringExtra("load_fragment"));
        assertEquals("15550100099", prefs.getMobileNumber());
    }

    @Test
    public void leavingBeforeTheUpdateReplyArrivesClosesQuietly() throws Exception {
        ActivityController<ContentProviderActivity> mobile = screen(SignInTest.signIn("ben@mail.example", "secret2"));
        type(mobile.get(), R.id.verifyMobileNumberText, "15550100099");
        click(mobile.get(), R.id.verifyButton_verifyNumber);
        // leave destroys the screen before the update reply arrives. The test passes if nothing
        // throws.
        leave(mobile);
    }

    @Test
    public void fromDetailsTheNumberAndItsOtpFollowInPlaceAndLeadToPricing() throws Exception {
        // From Details, sign-in and the following steps happen inside this one activity, so shows
        // is checked instead of started.
        Activity details = open("nav_signin_fromDetails", "Movies>");
        SignInTest.submit(details, "ben@mail.example", "secret2");
        until(() -> shows(details, MobileNumberFragment.class));
        type(details, R.id.verifyMobileNumberText, "15550100099");
        click(details, R.id.verifyButton_verifyNumber);
        until(() -> shows(details, OtpVerificationFragment.class));
        assertEquals(View.INVISIBLE, view(details, R.id.progressBar).getVisibility());
        type(details, R.id.otp_enterLayout, StubServer.lastOtp("15550100099"));
        click(details, R.id.verifyButton);
        Intent pricing = started();
        assertEquals("nav_pricing_page", pricing.getStringExtra("load_fragment"));
        // The pricing intent carries the "from" path with "Otp>" replacing the steps in between,
        // and the Details screen finishes.
        assertEquals("Movies>Otp>", pricing.getStringExtra("from"));
        assertTrue(details.isFinishing());
    }
}
