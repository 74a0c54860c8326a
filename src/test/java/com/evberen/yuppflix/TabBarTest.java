/*
 * Drives HomeActivity's bottom bar and options menu under Robolectric. Every tap goes through
 * tap(), which clicks a tab, drains the main looper and reports the ViewPager page together with
 * the toolbar title, so each check is one string such as "1 Movies". The tab chosen last is kept
 * in the static HomeActivity.currentTab, so a second launch within one test opens on that tab. The
 * @After hook resets it so the next test starts on page 0. The second test checks that the search
 * item starts SearchActivity, and the timing of the back presses that close Home.
 */
package com.evberen.yuppflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.activity.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    @After
    public void backToTheHomeTab() {
        // The tab a later HomeActivity opens on outlives the test (a static field).
        HomeActivity.currentTab = 0;
    }

    /** Taps a tab of the bottom bar and returns the page and toolbar title shown. */
    private static String tap(Activity home, int tab) {
        home.findViewById(tab).performClick();
        // The click only posts the page change and the title update; idling runs them before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem() + " " + ((Toolbar) home.findViewById(R.id.toolBar)).getTitle();
    }

    @Test
    public void tabsSwitchPagesAndTitlesAndALaterHomeOpensOnTheLastTab() throws Exception {
        HomeTabTest.laterLaunch(null);
        Activity home = Launch.launch();

        assertEquals("1 Movies", tap(home, R.id.nav_movies));
        assertEquals("2 TV Shows", tap(home, R.id.nav_tvshows));
        assertTrue(tap(home, R.id.nav_home).startsWith("0 "));
        // Passes when the action bar is hidden or its title display flag is cleared, so the Home
        // page shows no title either way.
        assertFalse(((HomeActivity) home).getSupportActionBar().isShowing() && (((HomeActivity) home).getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE) != 0);
        assertEquals("3 Account", tap(home, R.id.nav_account));

        Activity later = Launch.launch();
        assertEquals(3, ((ViewPager) later.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Account", ((Toolbar) later.findViewById(R.id.toolBar)).getTitle());
    }

    @Test
    public void searchInTheMenuOpensSearchAndBackTwiceWithinFiveSecondsExits() throws Exception {
        HomeTabTest.laterLaunch(null);
        Activity home = Launch.launch();

        shadowOf(home).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), HomeTabTest.started().getComponent().getClassName());

        home.onBackPressed();
        assertEquals("Click again to close StreamBox", ShadowToast.getTextOfLatestToast());
        // Five seconds pass, so the next press counts as a first press again and must not finish
        // Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // This press comes within the window opened by the previous one, so Home finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
