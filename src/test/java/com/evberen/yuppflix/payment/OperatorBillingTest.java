/*
 * Tests the operator-billing tab of the packages page for a UAE user, reusing CardPaymentTest's
 * sign-in, pricing and looper helpers. pricing() opens the page as a movie's details page would,
 * and card() finds a price card among the ViewPager's laid-out children by its pack name. One test
 * makes the server recognise the phone number from the network, then follows Buy to the operator
 * page in WebViewActivity and carries its result back by hand. The other checks that Buy needs an
 * operator chosen first, and that a side card's Buy only brings that card to the centre.
 */
package com.evberen.yuppflix.payment;

import static com.evberen.yuppflix.payment.CardPaymentTest.openPricing;
import static com.evberen.yuppflix.payment.CardPaymentTest.pass;
import static com.evberen.yuppflix.payment.CardPaymentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Operator billing (OperatorBillingFragment, its price cards and the operator's page in WebViewActivity), offered in the operator-billing countries. */
@RunWith(RobolectricTestRunner.class)
public class OperatorBillingTest {

    @Before
    public void fresh() throws Exception {
        Launch.fresh();
    }

    /** The packages page as a movie's details page opens it for a user in the UAE. */
    static Activity pricing() throws Exception {
        // The email is empty and cardStatus is 0; the country AE is what makes operator billing
        // available.
        Activity start = signIn("AE", "10003", "", "971500000003", 0);
        Intent extras = new Intent();
        extras.putExtra("playingcontentid", "101");
        extras.putExtra("playingcontentsource", "M");
        // A plain purchase rather than an upgrade, for content 101 from source M.
        extras.putExtra("isproratedrequest", false);
        return openPricing(start, extras);
    }

    /** The price card whose pack name reads this. */
    static View card(Activity pricing, String packName) {
        // Only the ViewPager's attached children are searched, so a card that is not laid out
        // fails with "no card".
        ViewPager cards = pricing.findViewById(R.id.viewPager);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.packname)).getText().toString().equals(packName)) return card;
        }
        throw new AssertionError("no card " + packName);
    }

    @Test
    public void operatorFoundByTheNetworkIsPreselectedAndItsPageCompletesThePurchase() throws Exception {
        // Must be set before the page opens, so the number is known when the page loads: the
        // operator is then preselected and the operator tab is shown first.
        StubServer.setEnrichedMsisdn("971500000003");
        Activity pricing = pricing();
        // Pager item 1 is the operator tab; without a recognised number the page opens on item 0,
        // the card tab, as the next test shows.
        assertEquals(1, ((ViewPager) pricing.findViewById(R.id.pager)).getCurrentItem());
        Spinner operators = pricing.findViewById(R.id.spinner_operator);
        assertEquals(2, operators.getCount());
        assertEquals("Stand-in Mobile", operators.getSelectedItem());
        List<String> texts = Launch.texts(pricing);
        assertTrue(texts.containsAll(List.of("971500000003", "Pay with your mobile balance. No card needed.",
                "1 Day", "15", "7 Days", "79", "30 Days", "249")));

        card(pricing, "7 Days").findViewById(R.id.buybutton).performClick();
        // peek leaves the intent in place, so CardPaymentTest.next can still consume and build it.
        Intent operatorPage = shadowOf(pricing).peekNextStartedActivity();
        String url = operatorPage.getStringExtra("URL");
        // The URL must carry the operator, package 302 with duration W, the number, the user id
        // and a token of digits followed by five lowercase letters.
        assertTrue(url, url.matches("https://www\\.tvportal\\.example/operator/subscribe\\?operator=standin"
                + "&pkg=302&dur=W&msisdn=971500000003&cust=10003&token=[0-9]+[a-z]{5}"));
        WebViewActivity web = (WebViewActivity) CardPaymentTest.next(pricing);
        WebView page = (WebView) web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // The operator's page hands back to the app's site when the purchase is done.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.tvportal.example/operator/done");
        assertTrue(web.isFinishing());
        // The result is handed back by hand; the packages page then finishes with RESULT_OK for
        // its caller.
        shadowOf(pricing).receiveResult(operatorPage, shadowOf(web).getResultCode(), null);
        assertTrue(pricing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pricing).getResultCode());
    }

    @Test
    public void buyNeedsAnOperatorAndASideCardFirstComesToTheCentre() throws Exception {
        Activity pricing = pricing();
        ViewPager tabs = pricing.findViewById(R.id.pager);
        assertEquals(0, tabs.getCurrentItem());
        // The tabs are found among the touchable views by their label and tapped like a user
        // would.
        for (View tab : pricing.findViewById(R.id.tabs).getTouchables()) {
            if (((TextView) tab).getText().toString().equals("Operator Billing")) tab.performClick();
        }
        pass(1);
        assertEquals(1, tabs.getCurrentItem());

        Spinner operators = pricing.findViewById(R.id.spinner_operator);
        // The spinner's first row is the prompt, so no operator counts as chosen yet.
        assertEquals("Select your Operator", ((TextView) operators.getSelectedView().findViewById(R.id.operatorname)).getText().toString());
        card(pricing, "7 Days").findViewById(R.id.buybutton).performClick();
        // The expected toast includes its trailing space, so the comparison is exact.
        assertEquals("Please Select your operator ", ShadowToast.getTextOfLatestToast());

        operators.setSelection(1);
        pass(1);
        // The centred card stands out; a side card's Buy scrolls it to the centre.
        ViewPager cards = pricing.findViewById(R.id.viewPager);
        View week = card(pricing, "7 Days"), month = card(pricing, "30 Days");
        // The centred card is drawn at 1.1 times its size and the side cards at 1.0.
        assertEquals(1.1f, week.getScaleX(), 0.001f);
        assertEquals(1f, month.getScaleX(), 0.001f);
        month.findViewById(R.id.buybutton).performClick();
        // The scroll to the tapped card animates; each frame moves the looper 20 ms and lets
        // computeScroll advance the scroller, 200 ms in all.
        for (int frame = 0; frame < 10; frame++) { // the frames that draw the scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            cards.computeScroll();
        }
        // Buy on a side card starts nothing; it only scrolls that card to the centre.
        assertNull(shadowOf(pricing).getNextStartedActivity());
        assertEquals(2, cards.getCurrentItem());

        month.findViewById(R.id.buybutton).performClick();
        // Once centred, the same Buy opens the operator page for package 303 with duration M.
        assertTrue(shadowOf(pricing).getNextStartedActivity().getStringExtra("URL").contains("operator=example&pkg=303&dur=M"));
    }
}
