/*
 * One Robolectric test opens the Account tab through AccountTabTest's helpers, taps the "Why
 * Subscribe" row and checks the screen it opens. It waits for the value-proposition layout to
 * show, then compares the screen's texts in order and waits until all six feature images have
 * drawables.
 */
package com.evberen.yuppflix.account;

import static com.evberen.yuppflix.account.AccountTabTest.accountTab;
import static com.evberen.yuppflix.account.AccountTabTest.open;
import static com.evberen.yuppflix.account.AccountTabTest.row;
import static com.evberen.yuppflix.account.SignInTest.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Why us (ValuePropositionFragment), from the Account tab. */
@RunWith(RobolectricTestRunner.class)
public class WhyUsTest {

    @Before
    public void start() throws Exception {
        // Starts every test from AccountTabTest's reset.
        AccountTabTest.fresh();
    }

    @Test
    public void showsTheAboutPageTextsAndImages() throws Exception {
        Activity home = accountTab();
        row(home, "Why Subscribe").performClick();
        Activity why = open();
        // The layout appears only when the content has loaded, so the texts are read after it
        // shows.
        until(() -> why.findViewById(R.id.valuePropositionLayout).getVisibility() == View.VISIBLE);
        // Compared as a whole list, so a missing, extra or reordered text fails.
        assertEquals(Arrays.asList("Why Us", "Why us", "Films and shows from home, streamed wherever you are in India.",
                "How it works", "Create an account", "Pick a pass", "Start watching", "What you get",
                "Movies", "Free trial", "Multiple devices", "HD", "Subtitles", "Hassle-free cancellation"), Launch.texts(why));
        int[] images = {R.id.moviesImage_valueProposition, R.id.freeTrailImage_valueProposition, R.id.multipleDevicesImage_valueProposition,
                R.id.HDImage_valueProposition, R.id.CCImage_valueProposition, R.id.hassleImage_valueProposition};
        // Images load asynchronously; until() polls up to 30 seconds for every ImageView to hold a
        // drawable.
        until(() -> Arrays.stream(images).allMatch(id -> ((ImageView) why.findViewById(id)).getDrawable() != null));
    }
}
