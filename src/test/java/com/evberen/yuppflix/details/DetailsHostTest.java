/*
 * Checks DetailsFragmentHelperActivity as a host. While its request is pending it blocks touches,
 * shows a progress bar and ignores back. Afterwards it shows the cover and a toolbar title that
 * fades in with scrolling, and handles its menu. Opened from a notification link, its back press
 * restarts Home on a cleared task. The first test holds the AsyncTask work in a list so the
 * loading state can be seen, then releases it. The second enters through SplashScreenActivity with
 * a launch URL. Both reuse MovieDetailsTest's home, install and next helpers.
 */
package com.evberen.yuppflix.details;

import static com.evberen.yuppflix.details.MovieDetailsTest.home;
import static com.evberen.yuppflix.details.MovieDetailsTest.install;
import static com.evberen.yuppflix.details.MovieDetailsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.activity.SearchActivity;
import com.evberen.yuppflix.ui.activity.SplashScreenActivity;
import com.evberen.yuppflix.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The details pages' host, DetailsFragmentHelperActivity. */
@RunWith(RobolectricTestRunner.class)
public class DetailsHostTest {

    private static boolean blocked(Activity activity) {
        // Only the FLAG_NOT_TOUCHABLE bit is tested, so other window flags the host sets do not
        // affect the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private static int titleAlpha(Toolbar toolbar) {
        // Returns the alpha byte of the first TextView child's text colour, from 0 (transparent)
        // to 255 (opaque). For example, 0x80FFFFFF >>> 24 is 128. The unsigned shift keeps opaque
        // colours, whose top bit is set, from coming out negative.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) return ((TextView) toolbar.getChildAt(i)).getCurrentTextColor() >>> 24;
        }
        // Failing here, rather than returning 0, keeps a missing title from passing as
        // transparent.
        throw new AssertionError("no title");
    }

    @Test
    public void theHostBlocksInputWhileLoadingThenShowsTheCoverAndFadesTheTitleInOnScroll() throws Exception {
        Activity home = home(null);
        List<Runnable> requests = new ArrayList<>();
        // From here on every AsyncTask is stored instead of run, so the details request stays
        // pending while the loading state is checked.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        Navigator.getInstance(home).openDetails("movie", "last-signal", "yuppflix_search");
        Activity details = Launch.follow(home);
        assertEquals(View.VISIBLE, details.findViewById(R.id.progressBar).getVisibility());
        assertTrue(blocked(details));
        details.onBackPressed();
        // A back press during loading must not start finishing the page.
        assertFalse(details.isFinishing());

        // reset() restores normal execution before the held tasks go to the real pool, so anything
        // they queue also runs.
        ShadowPausedAsyncTask.reset();
        for (Runnable request : requests) AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        // follow lets the background work and the main-thread results it posts finish before the
        // checks.
        Launch.follow(details);
        assertEquals(View.GONE, details.findViewById(R.id.progressBar).getVisibility());
        assertFalse(blocked(details));
        assertTrue(((ImageView) details.findViewById(R.id.backgroundCoverImage)).getDrawable() instanceof GlideBitmapDrawable);
        Toolbar toolbar = details.findViewById(R.id.detailsFragmentHelperActivityToolBar);
        assertEquals("Last Signal", toolbar.getTitle().toString());
        // The title is fully transparent at scroll 0 and reaches 255 by a scroll of 1000.
        assertEquals(0, titleAlpha(toolbar));
        details.findViewById(R.id.observableScrollView).scrollTo(0, 1000);
        assertEquals(255, titleAlpha(toolbar));

        shadowOf(details).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        // android.R.id.home is the toolbar's up button. It finishes the page and starts nothing
        // else, so next() then returns null.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
        assertEquals(null, next());
    }

    @Test
    public void aNotificationsLinkOpensDetailsAndBackGoesHome() throws Exception {
        install(null);
        // Enters as the launcher would, with a "launchurl" extra naming a TV show.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher.putExtra("launchurl", "https://www.streambox.example/tvshows/city-lights");
        // setup() takes the splash screen through create, start and resume; follow then carries it
        // to the page the link leads to.
        Activity details = Launch.follow(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());
        assertTrue(details instanceof DetailsFragmentHelperActivity);
        // Text from the show's loaded data must be on screen, proving the link's code was used.
        assertTrue(Launch.texts(details).contains("First Fare"));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK, Home replaces the whole task instead of stacking on top
        // of the finished details page.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
