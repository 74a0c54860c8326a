/*
 * Robolectric tests for the OTP verification screen, covering the masked number, the local length
 * check, the server's answer, the 30-second countdown, Resend, Edit number and where a right code
 * leads. They reuse SignInTest's helpers and stub server. StubServer.lastOtp supplies the code
 * sent to a number. Robolectric's main looper is idled by 30 seconds to end the countdown without
 * waiting.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.SignInTest.click;
import static com.evberen.yuppflix.account.SignInTest.dialog;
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.mobile.MobileNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** OTP verification (OtpVerificationFragment): the code, the countdown, Resend, Edit number, and where a right code leads. */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationTest {

    @Before
    public void server() throws Exception {
        SignInTest.start();
    }

    @Test
    public void codeGoesToTheMaskedNumberAndOnlyTheRightOneVerifiesIt() throws Exception {
        // newAccount signs up with this number and returns the OTP screen that follows.
        Activity otp = SignUpTest.newAccount("9800000055");
        // The toast and header show only the last four digits, with six asterisks in front.
        until(() -> "An OTP has been sent to ******0055".equals(toast()));
        assertTrue(text(otp, R.id.headerNote).contains("******0055"));
        // While the countdown runs, Resend is gone and Edit number is invisible.
        assertEquals(View.GONE, otp.findViewById(R.id.resend_otp).getVisibility());
        assertEquals(View.INVISIBLE, otp.findViewById(R.id.editMobileNumber).getVisibility());

        type(otp, R.id.otp_enterLayout, "12");
        click(otp, R.id.verifyButton);
        // A two-digit code fails the local check with a field error, with no server call.
        assertEquals(otp.getString(R.string.errorOtpField), SignUpTest.error(otp, R.id.otpTextInputLayout));
        type(otp, R.id.otp_enterLayout, "0000");
        click(otp, R.id.verifyButton);
        // A code of the right length that is not the one sent is refused by the server.
        until(() -> "The OTP you entered is incorrect".equals(toast()));

        // Running 30 seconds of main-looper time ends the countdown at 00:00 and reveals Edit
        // number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:00", text(otp, R.id.timer_otp));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.editMobileNumber).getVisibility());
        // The count is taken first, so the wait passes on any new toast after Resend, whatever its
        // wording.
        int toasts = ShadowToast.shownToastCount();
        click(otp, R.id.resend_otp);
        until(() -> ShadowToast.shownToastCount() > toasts);
        // The stub server stores this number with the 91 prefix, so the code is looked up under
        // 919800000055.
        type(otp, R.id.otp_enterLayout, StubServer.lastOtp("919800000055"));
        click(otp, R.id.verifyButton);
        assertEquals("nav_language_fromsignup", started().getStringExtra("load_fragment"));
        // A right code in sign-up starts the language step and sets the mobile status to 1.
        assertEquals(1, prefs.getMobileStatus());
    }

    @Test
    public void withNoNetworkTheCountdownStillEndsInResendWhichSendsTheCode() throws Exception {
        SignInTest.signIn("ben@mail.example", "secret2");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored before Resend.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity otp = open("nav_otp_fromsignin", "");
        // Waits for the screen's first work to finish, shown by the progress bar no longer being
        // visible.
        until(() -> view(otp, R.id.progressBar).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Even with no network, the countdown still ends with Resend and Edit number visible.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.resend_otp).getVisibility());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.editMobileNumber).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(otp, R.id.resend_otp);
        // With the network back, Resend sends a code, and the toast masks ben's number ending
        // 0002.
        until(() -> "An OTP has been sent to ******0002".equals(toast()));
    }

    @Test
    public void leavingBeforeTheVerificationReplyArrivesClosesQuietly() throws Exception {
        SignInTest.signIn("ben@mail.example", "secret2");
        ActivityController<ContentProviderActivity> otp = screen(new Intent(RuntimeEnvironment.getApplication(), ContentProviderActivity.class)
                .putExtra("load_fragment", "nav_otp_fromsignin").putExtra("from", ""));
        until(() -> view(otp.get(), R.id.progressBar).getVisibility() != View.VISIBLE);
        // ben's stored number is 15550100002, so that is where his code was sent.
        type(otp.get(), R.id.otp_enterLayout, StubServer.lastOtp("15550100002"));
        click(otp.get(), R.id.verifyButton);
        leave(otp);
    }

    @Test
    public void editNumberGoesBackIntoTheFlowTheOtpWasOpenedFrom() throws Exception {
        SignInTest.signIn("ben@mail.example", "secret2");
        // Each pair is the OTP screen's key and the screen Edit number must start. null means the
        // number screen appears in place instead.
        String[][] flows = {{"nav_otp_fromsignup", "nav_new_mobile_from_otp"}, {"nav_otp_fromsignin", "nav_new_mobile"},
                {"nav_otp_from_verifymobile", "nav_change_mobile_from_editProfile"}, {"nav_otp", null}};
        for (String[] flow : flows) {
            Activity otp = open(flow[0], "");
            until(() -> view(otp, R.id.progressBar).getVisibility() != View.VISIBLE);
            // Each pass waits out the countdown, since Edit number shows only once it ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            click(otp, R.id.editMobileNumber);
            if (flow[1] != null) {
                assertEquals(flow[1], started().getStringExtra("load_fragment"));
            } else {
                until(() -> shows(otp, MobileNumberFragment.class));
            }
        }
    }

    @Test
    public void payingUserVerifyingFromEditProfileIsToldAndReturnsToTheAccount() throws Exception {
        StubServer.giveSubscription("ben@mail.example", 301);
        SignInTest.signIn("ben@mail.example", "secret2");
        // The "from" path marks this as verification started from the account area.
        Activity otp = open("nav_otp_from_verifymobile", "Account>Verify Mobile Number>");
        until(() -> view(otp, R.id.progressBar).getVisibility() != View.VISIBLE);
        type(otp, R.id.otp_enterLayout, StubServer.lastOtp("15550100002"));
        click(otp, R.id.verifyButton);
        // For a paying user, a right code shows a dialog instead of moving on at once. until waits
        // for the dialog to show.
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals("Your Mobile Number is updated", ((TextView) dialog().findViewById(R.id.dialog_msg)).getText().toString());
        assertEquals(View.INVISIBLE, view(otp, R.id.progressBar).getVisibility());
        assertEquals(1, prefs.getMobileStatus());
        dialog().findViewById(R.id.dialog_right_btn_neutral).performClick();
        // The dialog's neutral button starts the account screen.
        assertEquals("nav_account", started().getStringExtra("load_fragment"));
    }
}
