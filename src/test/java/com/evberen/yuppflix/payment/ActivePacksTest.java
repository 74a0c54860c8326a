/*
 * Walks a signed-in user's active packs page through three stages. The page lists a granted pack
 * with its renewal text and today's date. Unsubscribing goes through a confirmation dialog and a
 * result dialog. OK then leads back to account settings, and reopening the page shows the server
 * has no packs. Each test starts from Launch.fresh, and sign-in and navigation reuse
 * CardPaymentTest's signInAsha, next and pass helpers.
 */
package com.evberen.yuppflix.payment;

import static com.evberen.yuppflix.payment.CardPaymentTest.next;
import static com.evberen.yuppflix.payment.CardPaymentTest.signInAsha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** Active packs (ActivePacksFragment): the user's subscriptions, and unsubscribing from one. */
@RunWith(RobolectricTestRunner.class)
public class ActivePacksTest {

    @Before
    public void fresh() throws Exception {
        Launch.fresh();
    }

    static Activity activePacks(Activity from) {
        // Opens the page through Navigator by the nav_activepackages type name and returns the
        // activity started from the given one.
        Navigator.getInstance(from).openContent(Type.nav_activepackages.toString());
        return next(from);
    }

    static void click(Dialog dialog, String button) {
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            // Clicks every touchable TextView whose text equals the label, then calls
            // CardPaymentTest.pass(0) only after those clicks.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(button)) view.performClick();
        }
        CardPaymentTest.pass(0);
    }

    @Test
    public void packsShowWithTheirDatesAndUnsubscribeEndsOneAfterConfirmation() throws Exception {
        Activity start = signInAsha(1);
        // Grants plan 303 on the server for 10001 before the page opens, so it appears as Month
        // Pass.
        StubServer.giveSubscription("10001", 303);
        Activity packs = activePacks(start);
        List<String> texts = Launch.texts(packs);
        assertTrue(texts.toString(), texts.containsAll(List.of("Active Packages", "Month Pass", "Renews every month",
                DateFormat.format("dd MMM", System.currentTimeMillis()).toString())));

        packs.findViewById(R.id.cancelsubscription).performClick();
        // getLatestDialog returns the most recently shown dialog, so the confirmation must be the
        // last one opened by the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel your subscription ?", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
        click(confirm, "Unsubscribe");
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your Month Pass has been cancelled", ((TextView) done.findViewById(R.id.dialog_msg)).getText().toString());
        click(done, "OK");

        // Back leads to the account settings; the pack is gone on the server.
        assertTrue(Launch.visibleFragments(next(packs)).get(0) instanceof com.evberen.yuppflix.ui.account.AccountSettingsFragment);
        // Reopening the page asks the server again; the no-packs view is visible once the pack is
        // gone.
        assertEquals(View.VISIBLE, activePacks(start).findViewById(R.id.nopacks).getVisibility());
    }
}
