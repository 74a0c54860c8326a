/*
 * Drives the app through start-up under Robolectric and reads back the screen it lands on, both
 * for this class's printing run and for the other tests. fresh resets the server and the app's
 * static singletons. launch opens the launcher intent, and follow keeps running the main looper
 * and creating every activity the app starts until nothing new happens. visibleFragments and texts
 * inspect the result while skipping fragments the user cannot see, and describe joins the two into
 * a printable summary. Call fresh before launch when a clean state is needed; run skips it between
 * its launches so the second sees what the first stored.
 */
package com.evberen.yuppflix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.util.GenericMethodUtils;

import stubserver.StubServer;

/**
 * Starts the app: the stand-in server, then the launcher activity the manifest declares, under
 * Robolectric. Each activity the app starts is created in turn, until start-up has settled; then
 * it prints the screen it reached. It launches twice: a fresh install first, then a later launch. Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** How long start-up may take, and how long nothing must happen for it to count as settled. */
    private static final long START_TIMEOUT_MS = 60000, QUIET_MS = 2000;
    /**
     * Written into Settings only when no ANDROID_ID is set, so a test that sets its own keeps it.
     */
    private static final String DEVICE_ID = "5f3c2a1b9d8e7f60";

    @Test
    public void run() throws Exception {
        // Starts the server once, with no fresh or reset, so the second launch finds the
        // preferences the first one left.
        StubServer.start();
        System.out.println("First launch:\n" + describe(launch()));
        System.out.println("Later launch:\n" + describe(launch()));
    }

    /**
     * A fresh server, and the app's static state as a new process has it: an earlier test's app
     * leaves its preferences in the AppPreferences and GenericMethodUtils singletons and its tab in
     * HomeActivity.
     */
    public static void fresh() throws Exception {
        // start makes sure the server is running; reset returns its data to the initial set, which
        // tests edit through HomeTabTest.stored.
        StubServer.start();
        StubServer.reset();
        // Clearing these fields makes the next getInstance build new objects; without it they
        // would keep values an earlier test set.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(GenericMethodUtils.class, "instance", null);
        // Without this, a new HomeActivity would open on whatever tab an earlier test left
        // selected.
        HomeActivity.currentTab = 0;
    }

    /** Opens the app from its launcher intent and returns the screen start-up settles on. */
    public static Activity launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric's starts empty.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        }
        // The manifest's launcher activity is created and resumed, then followed to wherever
        // start-up ends.
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /**
     * Lets the app run from an activity on: runs the main looper while background requests
     * complete and creates each activity the app starts. Returns the last one once nothing new has
     * happened for a while.
     */
    public static Activity follow(Activity current) throws InterruptedException {
        // Worked timing: each pass sleeps 20 ms, so roughly 100 quiet passes (over 2000 ms of wall
        // time) end the loop. 60000 ms is the hard limit; after it the current activity is
        // returned without failing.
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            // Only an idle looper counts toward quiet; a busy one resets the timer, so pending
            // callbacks always run before start-up is judged settled.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // A newly started activity resets the timer and becomes the one returned; the
                // earlier activity is left as it is.
                if (next != null) {
                    current = start(next);
                    quietSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                    break;
                }
            } else {
                quietSince = System.currentTimeMillis();
            }
            // idleFor advances the looper's clock by 20 ms and runs whatever falls due, so delayed
            // posts also run. The real sleep gives background request threads time to finish and
            // post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return current;
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    private static Activity start(Intent intent) {
        try {
            // The intent must name a component; an implicit intent makes getComponent() return
            // null, and this line then throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, in that order.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fragments the user sees on an activity: added, visible and, in a pager, the current page (the one whose menu shows). */
    public static List<Fragment> visibleFragments(Activity activity) {
        List<Fragment> shown = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            // The list may itself be null and may hold null entries; both cases are checked.
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // isMenuVisible tells the current pager page apart from its off-screen
                    // neighbours, whose views count as visible but whose menus are hidden.
                    if (fragment != null && fragment.isVisible() && fragment.isMenuVisible()) {
                        shown.add(fragment);
                    }
                }
            }
        }
        return shown;
    }

    /** The texts shown on the activity's screen, in layout order, leaving out fragments the user does not see (other pages of a pager). */
    public static List<String> texts(Activity activity) {
        // Roots of fragments the user does not see; collect stops at them.
        List<View> hidden = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            List<Fragment> shown = visibleFragments(activity);
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // Only fragments that have a view and are not returned by visibleFragments
                    // count as hidden; activity views outside fragments are always walked.
                    if (fragment != null && fragment.getView() != null && !shown.contains(fragment)) {
                        hidden.add(fragment.getView());
                    }
                }
            }
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), hidden, texts);
        return texts;
    }

    private static void collect(View view, List<View> hidden, List<String> texts) {
        // View does not override equals, so contains compares by identity; a hidden fragment's
        // root and all its children are left out.
        if (view.getVisibility() != View.VISIBLE || hidden.contains(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), hidden, texts);
            }
        }
    }

    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("Activity: ").append(activity.getClass().getSimpleName()).append('\n');
        for (Fragment fragment : visibleFragments(activity)) {
            out.append("Fragment: ").append(fragment.getClass().getSimpleName()).append('\n');
        }
        out.append("Texts:\n");
        for (String text : texts(activity)) {
            // Line breaks inside a text become spaces, so each text takes one line of the summary.
            out.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }
}
