/*
 * Opens SplashScreenActivity with a link intent, follows start-up with Launch.follow to the
 * activity it ends on, and checks which details fragment shows. A VIEW link for /movies/<code> and
 * a launchurl extra for /tvshows/<code> both pass the last path segment on as the code extra.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.SplashScreenActivity;
import com.evberen.yuppflix.ui.moviedetails.MovieDetailsFragment;
import com.evberen.yuppflix.ui.tvshowdetails.TvShowDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Starts the splash screen (the activity the manifest gives these links) with an intent, and follows start-up. */
    private static Activity open(Intent intent) throws Exception {
        // setClass routes even the extra-only intent, which has no action or data, to the splash
        // screen.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        return Launch.follow(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
    }

    @Test
    public void aViewLinkOrANotificationsLaunchUrlOpensThatTitlesDetails() throws Exception {
        HomeTabTest.laterLaunch(null);
        Activity movie = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tvportal.example/movies/river-song")));
        assertTrue(movie instanceof DetailsFragmentHelperActivity);
        // nav_from reads yuppflix_notification for a VIEW link too.
        assertEquals("river-song yuppflix_notification", movie.getIntent().getStringExtra("code") + " " + movie.getIntent().getStringExtra("nav_from"));
        assertTrue(Launch.visibleFragments(movie).get(0) instanceof MovieDetailsFragment);

        Activity show = open(new Intent().putExtra("launchurl", "https://www.tvportal.example/tvshows/deep-water"));
        assertEquals("deep-water", show.getIntent().getStringExtra("code"));
        // The tvshows path opens TV show details instead.
        assertTrue(Launch.visibleFragments(show).get(0) instanceof TvShowDetailsFragment);
    }
}
