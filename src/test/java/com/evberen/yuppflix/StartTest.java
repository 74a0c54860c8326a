/*
 * Checks start-up from a fresh install: the first launch ends on the intro inside
 * ContentProviderActivity and a second launch on the home fragment. A splash screen that loses its
 * network, either before starting or between its client-info and token requests, shows retry and,
 * once the network is back, goes on to the intro. Each test begins with Launch.fresh and the
 * first-launch flag at 0.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.activity.SplashScreenActivity;
import com.evberen.yuppflix.ui.consent.IntroFragment;
import com.evberen.yuppflix.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() throws Exception {
        Launch.fresh();
        // 0 marks a fresh install, so the first launch shows the intro.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunch(0);
    }

    @Test
    public void firstLaunchReachesTheIntroAndALaterOneHome() throws Exception {
        Activity first = Launch.launch();
        assertTrue(first instanceof ContentProviderActivity);
        assertTrue(Launch.visibleFragments(first).get(0) instanceof IntroFragment);

        // There is no reset between the launches, so the flag the intro set sends the second
        // launch home.
        Activity later = Launch.launch();
        assertTrue(later instanceof HomeActivity);
        assertTrue(Launch.visibleFragments(later).get(0) instanceof HomeFragment);
    }

    @Test
    public void withoutNetworkTheSplashOffersRetryWhichStartsAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active and Wi-Fi infos are kept so they can be put back before retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no active network the splash stops at its retry view, and follow returns it once
        // things are quiet.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity splash = Launch.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        View retry = splash.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        retry.performClick();
        // Retry starts the flow again; this is still a first launch, so it ends in
        // ContentProviderActivity.
        assertTrue(Launch.follow(splash) instanceof ContentProviderActivity);
    }

    @Test
    public void aTokenRequestLostWithTheNetworkOffersRetryWhichStartsAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        List<Runnable> requests = new ArrayList<>();
        // Every AsyncTask is held in order, so the test can run them one at a time with a network
        // change in between.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        // launch returns the splash: with requests held, nothing progresses and follow stops once
        // things are quiet.
        Activity splash = Launch.launch();
        // remove(0) takes the oldest held request, the client-info one, and idling delivers its
        // result.
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // the client info has come; the network drops before the token request goes out
        shadowOf(connectivity).setActiveNetworkInfo(null);
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default executor so the requests made after retry run normally.
        ShadowPausedAsyncTask.reset();
        View retry = splash.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        retry.performClick();
        assertTrue(Launch.follow(splash) instanceof ContentProviderActivity);
    }
}
