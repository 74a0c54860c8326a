/*
 * Drives the packages page in Robolectric from sign-in through card entry, payment and payment
 * polling, against StubServer. signIn seeds the server session and the preferences the app reads,
 * then makes AsyncTask work run inline, so each request finishes at once while its reply waits on
 * the paused main looper. pass then moves that looper's clock to deliver replies and fire polling
 * ticks, so every pay must be followed by a pass before its outcome can be checked. The helpers
 * are static because OperatorBillingTest reuses signIn, openPricing, next and pass.
 */
package com.evberen.yuppflix.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Packages page and payment by card (PaymentFragment, PaymentDetailsFragment) on the stand-in billing, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @Before
    public void fresh() throws Exception {
        // Runs before every test so each one starts from Launch.fresh's state rather than whatever
        // an earlier test left behind.
        Launch.fresh();
    }

    /**
     * Starts the app for a client in a country and signs a user in as the app's login does: the
     * server's session and the preferences login stores. Requests then run as soon as they are made,
     * and their replies wait on the main looper.
     */
    static Activity signIn(String country, String userId, String email, String mobile, int cardStatus) throws Exception {
        StubServer.setCountry(country);
        Activity start = Launch.launch();
        AppPreferences prefs = AppPreferences.getInstance(start);
        // The session is created for this install's Android id and the given user, then stored
        // where the app reads it, so later requests go out as that user.
        prefs.setSessionId(StubServer.signIn(prefs.getAndroidId(), userId));
        prefs.setUserId(userId);
        prefs.setUserName(email);
        prefs.setMobileNumber(mobile);
        prefs.setMobileStatus(1);
        // cardStatus is chosen per test: 0 here for a user who must enter a card, 1 in the
        // prorated test for a card on file.
        prefs.setCardStatus(cardStatus);
        // This is set only after launch; from here on, AsyncTask background work runs on the
        // calling thread, and only the results it posts wait for pass.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return start;
    }

    static Activity signInAsha(int cardStatus) throws Exception {
        return signIn("IN", "10001", "asha@mail.example", "919800000001", cardStatus);
    }

    /** Lets time pass on the main looper: the replies waiting there and the polling ticks due. */
    static void pass(int seconds) {
        // idleFor advances the paused looper's clock by this amount and runs everything due up to
        // then; pass(0) runs only what is already due without moving time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Activity openPricing(Activity from, Intent extras) {
        // extras may be null, as two tests pass; the pricing screen is then opened without content
        // or prorating data.
        Navigator.getInstance(from).openContent(Type.nav_pricing_page.toString(), extras);
        return next(from);
    }

    /** Creates the activity the app started last, and lets its requests complete. */
    static Activity next(Activity from) {
        // getNextStartedActivity consumes the recorded intent, so each started screen can be
        // followed once; if nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        try {
            Activity started = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // pass(0) delivers the replies to requests the new screen made while it was being set
            // up.
            pass(0);
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Fills the card form; the extra fields the server asks for are the zip code and the card type (Visa first). */
    static void fillCard(Activity pricing, String name, String number, String expiry, String cvv, String zip) {
        type(pricing, R.id.nameOnYourCard, name);
        type(pricing, R.id.cardNumber, number);
        type(pricing, R.id.cardExpiryDate, expiry);
        type(pricing, R.id.cvv, cvv);
        zipField(pricing).setText(zip);
    }

    /**
     * The extra-fields layout holds two children per server-listed field, with the card-type
     * Spinner as child 3, so the first EditText child is the zip input.
     */
    static EditText zipField(Activity pricing) {
        ViewGroup extra = pricing.findViewById(R.id.additionalPaymentFieldsLayout);
        for (int i = 0; i < extra.getChildCount(); i++) {
            if (extra.getChildAt(i) instanceof EditText) return (EditText) extra.getChildAt(i);
        }
        throw new AssertionError("no zip field");
    }

    static void pay(Activity pricing) {
        // The click sends the payment inline; pass(0) then hands its reply to the screen, which
        // starts polling.
        pricing.findViewById(R.id.continueButton).performClick();
        pass(0);
    }

    @Test
    public void unpaidCardPaymentShowsTheFailureAndTheFormAgainAndAPaidOneReturnsToTheDetailsWhichReload() throws Exception {
        Activity start = signInAsha(0);
        Navigator.getInstance(start).openDetails(Type.movie.toString(), "river-song", "yuppflix_home_Trending");
        Activity details = Launch.follow(start);
        assertTrue(Launch.texts(details).contains("Subscribe to Watch"));
        details.findViewById(R.id.watchNow).performClick();
        Activity pricing = next(details);

        // The packages page: its header from the server, the package's price, and outside the operator countries the card tab only.
        List<String> texts = Launch.texts(pricing);
        assertTrue(texts.contains("Choose how to pay"));
        assertTrue(texts.contains("INR 249 for 30 Days. Renews every month"));
        assertTrue(texts.contains("Credit/Debit"));
        assertFalse(texts.contains("Operator Billing"));

        fillCard(pricing, "Asha Rao", "4111111111111111", "1230", "123", "500001");
        pay(pricing);
        // The transaction id is read straight after the first payment so the retry can be shown to
        // use a new one.
        String unpaid = AppPreferences.getInstance(pricing).getTransactionId();
        // One second lets a polling tick run; the server reports this transaction unpaid, so the
        // decline toast shows.
        pass(1);
        assertEquals("Your payment was declined", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(pricing, R.id.carddetails_layout));
        assertTrue(pricing.findViewById(R.id.continueButton).isEnabled());
        // Four children, i.e. two fields, after the form is shown again, which proves redrawing
        // the form does not add the extra fields a second time.
        assertEquals(2, ((ViewGroup) pricing.findViewById(R.id.additionalPaymentFieldsLayout)).getChildCount() / 2);
        assertFalse(pricing.isFinishing());

        // Only the zip is typed again before the second payment, which is then made from the form
        // as the decline left it.
        zipField(pricing).setText("500001");
        pay(pricing);
        String paid = AppPreferences.getInstance(pricing).getTransactionId();
        assertFalse(paid.equals(unpaid));
        // Only this transaction is marked paid; ten seconds give the polling enough ticks to see
        // it.
        StubServer.markPaid(paid);
        pass(10);
        assertEquals("Your payment was successful", ShadowToast.getTextOfLatestToast());
        assertTrue(pricing.isFinishing());
        // Robolectric does not carry a result between activities, so the pricing screen's result
        // is handed to the details screen by hand; the follow then reloads details.
        shadowOf(details).receiveResult(pricing.getIntent(), shadowOf(pricing).getResultCode(), null);
        Launch.follow(details);
        assertTrue(Launch.texts(details).contains("Watch Now"));
    }

    @Test
    public void cardChecksRefuseShortOrPastEntriesAndSendNothing() throws Exception {
        Activity pricing = openPricing(signInAsha(0), null);
        // The fields as the server lists them: their lengths, the zip code's type, the card types.
        type(pricing, R.id.cardNumber, "41111111111111112222");
        assertEquals("4111111111111111", text(pricing, R.id.cardNumber));
        type(pricing, R.id.cvv, "12345");
        assertEquals("1234", text(pricing, R.id.cvv));
        assertEquals(InputType.TYPE_CLASS_NUMBER, zipField(pricing).getInputType());
        // Child 3 of the extra-fields layout is the card-type Spinner, after the zip field's pair
        // of views.
        Spinner cardTypes = (Spinner) ((ViewGroup) pricing.findViewById(R.id.additionalPaymentFieldsLayout)).getChildAt(3);
        assertEquals(3, cardTypes.getCount());
        assertEquals("Visa", cardTypes.getSelectedItem());

        // The year before the current one, reduced to two digits with % 100, makes a 12YY expiry
        // that is already past.
        int lastYear = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1) % 100;
        // Each row holds name, number, expiry, CVV, zip and the id name of the error view that
        // must show: a two-letter name, 15 digits, a past expiry, month 13 and a two-digit CVV.
        String[][] refused = {
                {"As", "4111111111111111", "1230", "123", "500001", "cardnameErrorText"},
                {"Asha Rao", "411111111111111", "1230", "123", "500001", "cardNumberErrorText"},
                {"Asha Rao", "4111111111111111", String.format("12%02d", lastYear), "123", "500001", "cardExpiryDateErrorText"},
                {"Asha Rao", "4111111111111111", "1330", "123", "500001", "cardExpiryDateErrorText"},
                {"Asha Rao", "4111111111111111", "1230", "12", "500001", "cardCVVErrorText"}};
        for (String[] entry : refused) {
            fillCard(pricing, entry[0], entry[1], entry[2], entry[3], entry[4]);
            pay(pricing);
            // The error view's id is looked up by name at run time, so the table can hold plain
            // strings.
            int error = pricing.getResources().getIdentifier(entry[5], "id", pricing.getPackageName());
            assertTrue(entry[5], shown(pricing, error));
        }
        // A four-digit zip passes the fixed checks but fails the server-listed rule, so the error
        // appears on the zip field itself.
        fillCard(pricing, "Asha Rao", "4111111111111111", "1230", "123", "5000");
        pay(pricing);
        assertEquals("Please check the details", zipField(pricing).getError().toString());
        assertEquals("", AppPreferences.getInstance(pricing).getTransactionId());
    }

    @Test
    public void proratedUpgradeForACardOnFileFallsBackToTheCardFormWhenUnpaid() throws Exception {
        Activity start = signInAsha(1);
        // The user already holds package 301, so a request for a higher package is an upgrade.
        StubServer.giveSubscription("asha@mail.example", 301);
        // As the player asks for a higher package for a user with a card on file.
        Intent prorated = new Intent();
        prorated.putExtra("isproratedrequest", true);
        prorated.putExtra("playingcontentid", "101");
        prorated.putExtra("playingcontentsource", "M");
        Activity pricing = openPricing(start, prorated);
        // With a card on file the form stays hidden and Continue pays straight away.
        assertFalse(shown(pricing, R.id.carddetails_layout));
        pay(pricing);
        pass(1);
        assertEquals("Your payment was declined", ShadowToast.getTextOfLatestToast());
        // The decline brings the card form back, so the user can enter a card.
        assertTrue(shown(pricing, R.id.carddetails_layout));
    }

    @Test
    public void pollingThatTimedOutStillPollsForTheNextPayment() throws Exception {
        Activity pricing = openPricing(signInAsha(0), null);
        fillCard(pricing, "Asha Rao", "4111111111111111", "1230", "123", "500001");
        pay(pricing);
        // The network info is kept so it can be restored later; with none active, the polling
        // cannot reach the server.
        ConnectivityManager connectivity = (ConnectivityManager) pricing.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A hundred seconds outlast the polling, which gives up and shows the
        // card_payment_unsuccessful message.
        pass(100);
        assertTrue(ShadowToast.showedToast(pricing.getString(R.string.card_payment_unsuccessful)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, a new payment still gets polled to its answer even though the
        // last polling timed out.
        pay(pricing);
        pass(1);
        assertEquals("Your payment was declined", ShadowToast.getTextOfLatestToast());
    }
}
