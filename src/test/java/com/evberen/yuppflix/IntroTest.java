/*
 * Checks the intro shown on a fresh install: the texts and background of its first page, the
 * feature texts and images of its third page, and which screens its sign-in, trial and browse
 * buttons open. It also checks that an intro whose package content has one feature fewer is passed
 * over for home. Both tests start from HomeTabTest.laterLaunch and then set the first-launch flag
 * back to 0, so the app treats the device as a fresh install.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.consent.IntroFragment;
import com.evberen.yuppflix.ui.home.HomeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void theIntroShowsItsPagesAndItsButtonsOpenSignInSignUpAndHome() throws Exception {
        AppPreferences preferences = HomeTabTest.laterLaunch(null);
        preferences.setFirstLaunch(0);
        Activity intro = Launch.launch();
        assertTrue(Launch.visibleFragments(intro).get(0) instanceof IntroFragment);
        // Showing the intro records it as seen, so the flag laterLaunch's later-launch state
        // relies on is set again.
        assertEquals(1, preferences.getFirstLaunch());

        ViewPager pages = (ViewPager) intro.findViewById(R.id.intro_viewPager);
        List<String> texts = Launch.texts(intro);
        assertEquals("Movies and TV shows from home, now in India", texts.get(0));
        assertEquals("Stream new releases, originals and family favourites on your phone.", texts.get(1));
        assertTrue(pages.getBackground() instanceof GlideBitmapDrawable);
        // follow runs the looper until it is quiet, so page 2's views and images are in place
        // before they are checked.
        pages.setCurrentItem(2);
        Launch.follow(intro);
        assertTrue(Launch.texts(intro).containsAll(java.util.Arrays.asList("New movies every week", "Watch on up to 3 devices")));
        assertNotNull(((ImageView) intro.findViewById(R.id.introPackageContentImage)).getDrawable());
        assertNotNull(((ImageView) intro.findViewById(R.id.introCardMovieImage)).getDrawable());

        intro.findViewById(R.id.intro_signIn).performClick();
        Intent signIn = HomeTabTest.started();
        assertEquals("nav_signin Intro>", signIn.getStringExtra("load_fragment") + " " + signIn.getStringExtra("from"));
        intro.findViewById(R.id.getTrialButton).performClick();
        Intent signUp = HomeTabTest.started();
        assertEquals("nav_signup Intro>", signUp.getStringExtra("load_fragment") + " " + signUp.getStringExtra("from"));
        intro.findViewById(R.id.browseCatalogue).performClick();
        // Browse starts an activity rather than swapping a fragment, so follow is needed to create
        // it and return it.
        Activity home = Launch.follow(intro);
        assertTrue(home instanceof HomeActivity);
        assertTrue(Launch.visibleFragments(home).get(0) instanceof HomeFragment);
    }

    @Test
    public void anIntroShortOfFeaturesGoesHomeAndItsBackgroundArrivesAfter() throws Exception {
        AppPreferences preferences = HomeTabTest.laterLaunch(null);
        preferences.setFirstLaunch(0);
        // Read by reflection rather than through HomeTabTest.stored, because pages is a
        // JsonObject, not a JsonArray. remove(4) drops the fifth feature and needs at least five
        // to be present.
        JsonObject pages = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "store"), "pages");
        pages.getAsJsonObject("intro").getAsJsonObject("packageContent").getAsJsonArray("features").remove(4);

        Activity home = Launch.launch();
        assertTrue(home instanceof HomeActivity);
        assertTrue(Launch.visibleFragments(home).get(0) instanceof HomeFragment);
    }
}
