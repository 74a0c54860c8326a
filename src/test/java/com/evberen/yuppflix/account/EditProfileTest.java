/*
 * Tests the edit-profile screen opened by the pencil on the signed-in Account tab's header, and
 * the change-password and update-number screens it lists. editProfile signs in and builds the
 * profile screen. The password checks go through save, which fills the three fields and taps save.
 * Errors are read from each field's TextInputLayout right after the tap, so local checks report at
 * once, while server answers need answer to wait for their dialog. Whether the mark beside the
 * number shows verified is told by which drawable resource it was created from.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.AccountTabTest.content;
import static com.evberen.yuppflix.account.AccountTabTest.open;
import static com.evberen.yuppflix.account.AccountTabTest.prefs;
import static com.evberen.yuppflix.account.AccountTabTest.row;
import static com.evberen.yuppflix.account.AccountTabTest.signedIn;
import static com.evberen.yuppflix.account.SignInTest.started;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberen.yuppflix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Edit profile (MembershipFragment, from the pencil on the Account tab's header) and the password and number changes it lists. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void start() throws Exception {
        AccountTabTest.fresh();
    }

    @Test
    public void showsTheProfileWithTheVerifiedMark() throws Exception {
        Activity profile = editProfile("asha@mail.example", "secret1");
        assertEquals("Asha Rao", text(profile, R.id.userName));
        assertEquals("asha@mail.example", text(profile, R.id.userEmail));
        assertEquals("+919800000001", text(profile, R.id.userMobile));
        // getCreatedFromResId names the resource the drawable came from; a verified number shows
        // active_genre_check_image.
        assertEquals(R.mipmap.active_genre_check_image, shadowOf(((ImageView) profile.findViewById(R.id.verifiedImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUnverifiedNumberOffersVerificationThatLeadsToOtp() throws Exception {
        Activity profile = editProfile("ben@mail.example", "secret2");
        // An unverified number shows verified_image, and tapping it offers verification.
        assertEquals(R.mipmap.verified_image, shadowOf(((ImageView) profile.findViewById(R.id.verifiedImage)).getDrawable()).getCreatedFromResId());
        profile.findViewById(R.id.verifiedImage).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Verify Mobile Number", text(prompt.findViewById(R.id.dialog_title)));
        // DialogView's right-hand button carries the positive choice.
        assertEquals(profile.getString(R.string.phone_positive_button), text(prompt.findViewById(R.id.dialog_right_btn)));
        prompt.findViewById(R.id.dialog_right_btn).performClick();
        Intent otp = started();
        assertEquals("nav_otp_from_verifymobile", otp.getStringExtra("load_fragment"));
        // The breadcrumb adds the dialog's step after the tab.
        assertEquals("Account>Verify Mobile Number>", otp.getStringExtra("from"));
    }

    @Test
    public void changePasswordChecksRunInOrderThenTheServerAnswersInADialog() throws Exception {
        Activity profile = editProfile("asha@mail.example", "secret1");
        row(profile, "Change Password").performClick();
        Activity screen = open();
        // The same too-short message serves both the current and the new password fields.
        String tooShort = screen.getString(R.string.errorPasswordField);
        // With all three fields too short, only the current field reports an error; the later
        // checks wait until it passes.
        save(screen, "abc", "abc", "abc");
        assertEquals(tooShort, error(screen, R.id.currentPasswordLayout));
        save(screen, "secret1", "abc", "abc");
        assertNull(error(screen, R.id.currentPasswordLayout));
        assertEquals(tooShort, error(screen, R.id.newPasswordLayout));
        // An upper-case copy of the current password is rejected on the new field with the match
        // message.
        save(screen, "secret1", "SECRET1", "SECRET1");
        assertEquals(screen.getString(R.string.errorPasswordMatchField), error(screen, R.id.newPasswordLayout));
        save(screen, "secret1", "newpass1", "newpass2");
        assertEquals("passwords don't match", error(screen, R.id.confirmNewPasswordLayout));

        // A wrong current password passes the local checks and reaches the server, which answers
        // in a dialog followed by a toast.
        save(screen, "wrong12", "newpass1", "newpass1");
        answer("Oops!", "Your current password is incorrect");
        assertEquals("Re enter Current Password", ShadowToast.getTextOfLatestToast());
        save(screen, "secret1", "newpass1", "newpass1");
        answer("Success", "Your password has been changed");
        // After the button on the success dialog is pressed, the screen asks for the Account tab.
        assertEquals("nav_account", started().getStringExtra("load_fragment"));
    }

    @Test
    public void changeMobileNumberChecksItUpdatesItThenOpensOtp() throws Exception {
        Activity profile = editProfile("asha@mail.example", "secret1");
        row(profile, "Update Mobile Number").performClick();
        Activity screen = open();
        assertEquals("919800000001", text(screen, R.id.currentMobileNumber));
        // The country code may be padded with spaces, so it is trimmed before comparing.
        assertEquals("+91", text(screen, R.id.userMobileCode_changepassword).trim());
        EditText number = (EditText) screen.findViewById(R.id.userMobile_changePassword);
        // Seven characters, six of them digits, fall below the eight the rule asks for.
        number.setText("98-0000");
        screen.findViewById(R.id.saveChangesmobile).performClick();
        assertEquals("mobile number should be 8-15 chars", error(screen, R.id.newMobileLayout));

        number.setText("9800000077");
        screen.findViewById(R.id.saveChangesmobile).performClick();
        Intent otp = started();
        assertEquals("nav_otp_from_editprofile", otp.getStringExtra("load_fragment"));
        assertEquals("Update Mobile Number>", otp.getStringExtra("from"));
        // The toast masks all but the last four digits: the ten-digit 9800000077 shows as six
        // stars followed by 0077.
        assertEquals("An OTP has been sent to ******0077", ShadowToast.getTextOfLatestToast());
        // The pending number is stored with its country code and no plus sign, and the mobile
        // status goes to 0.
        assertEquals("919800000077", prefs().getUpdatingMobileNumber());
        assertEquals(0, prefs().getMobileStatus());
        // The server sent the OTP with the update; the OTP screen only waits for it.
        assertNotNull(StubServer.lastOtp("919800000077"));
    }

    private static Activity editProfile(String email, String password) throws Exception {
        Activity home = signedIn(email, password);
        content(home).findViewById(R.id.editProfileImage).performClick();
        return open();
    }

    private static void save(Activity screen, String current, String changed, String confirmed) {
        ((EditText) screen.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(changed);
        ((EditText) screen.findViewById(R.id.confirmNewPassword)).setText(confirmed);
        // Nothing waits after the tap, so the next read sees only checks done on the tap itself.
        screen.findViewById(R.id.saveChangesPassword).performClick();
    }

    /** Waits for the server's answer dialog, checks it and presses its button. */
    private static void answer(String title, String message) throws InterruptedException {
        // Waits for any showing dialog, then checks its title and message and presses the neutral
        // right button.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, text(dialog.findViewById(R.id.dialog_title)));
        assertEquals(message, text(dialog.findViewById(R.id.dialog_msg)));
        dialog.findViewById(R.id.dialog_right_btn_neutral).performClick();
    }

    private static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        // A field with no error gives null, which assertNull relies on.
        return error == null ? null : error.toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(android.view.View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
