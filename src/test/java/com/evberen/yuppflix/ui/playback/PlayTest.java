/*
 * Tests playback from a details page and holds the static helpers the other playback tests share.
 * The helpers chain home or signedIn, then details, then watchNow, then playing. until() runs the
 * main looper on a wall-clock deadline so background loading can finish, while idle() moves the
 * looper clock to fire timers. player() reads the SimpleExoPlayer from the player view, where
 * state 3 means ready. tap and drag send synthetic touches and then run the looper so the clicks
 * they post take effect.
 */
package com.evberen.yuppflix.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.data.model.Data;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.ConvivaTracker;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.playback.controller.PlayerFragment;
import com.evberen.yuppflix.util.Navigator;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Playing a movie from its details page: the stream, the player and the controls that act on it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Before
    public void fresh() throws Exception {
        // Each test starts through reset, which also ends analytics sessions left by earlier
        // tests.
        reset();
    }

    @Test
    public void watchNowPlaysTheMovieWithControlsThatActOnThePlayer() throws Exception {
        Activity player = watchNow(details(home(), "movie", "last-signal"));
        SimpleExoPlayer exo = player(player);
        assertTrue(exo.getPlayWhenReady());
        assertEquals(3, exo.getPlaybackState());
        assertEquals("Last Signal", text(player, R.id.player_title));
        // The total reads 10:00, so DURATION_MS is ten minutes, which later checks rely on.
        assertEquals("10:00", text(player, R.id.total));

        // The controls hide by themselves; a tap shows them with the time reached, another hides them.
        idle(Duration.ofSeconds(65));
        View controls = player.findViewById(R.id.firstchild_controller);
        assertEquals(View.GONE, controls.getVisibility());
        tap(player, R.id.player_view);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(((AppCompatActivity) player).getSupportActionBar().isShowing());
        // (The controls' fade moves the clock on a little after they are drawn.)
        String[] shown = text(player, R.id.current).split(":");
        // The shown m:ss is turned into seconds, e.g. "1:06" gives 66, and may differ from the
        // position by at most one.
        assertEquals(exo.getCurrentPosition() / 1000, Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]), 1);
        assertTrue(exo.getCurrentPosition() > 65000);
        // The bar's progress is the position in thousandths of the duration, e.g. 66000 ms × 1000
        // / 600000 = 110, with a tolerance of 2.
        assertEquals(exo.getCurrentPosition() * 1000 / SimpleExoPlayer.DURATION_MS, ((SeekBar) player.findViewById(R.id.progress)).getProgress(), 2);
        tap(player, R.id.player_view);
        assertEquals(View.GONE, controls.getVisibility());

        // Pause stops the clock, play goes on.
        tap(player, R.id.player_view);
        player.findViewById(R.id.play_yupp).performClick();
        long paused = exo.getCurrentPosition();
        idle(Duration.ofSeconds(30));
        assertFalse(exo.getPlayWhenReady());
        // Thirty seconds later the position has not moved, which proves the pause held.
        assertEquals(paused, exo.getCurrentPosition());
        player.findViewById(R.id.play_yupp).performClick();
        assertTrue(exo.getPlayWhenReady());

        // A drag of the seek bar to its middle seeks to the middle of the ten minutes.
        SeekBar bar = player.findViewById(R.id.progress);
        drag(bar, 0.5f);
        // The middle of ten minutes is 300 s, allowed to be off by 6 s for touch rounding.
        assertEquals(300, exo.getCurrentPosition() / 1000, 6);

        // The quality dialog lists the stream's bitrates; the one picked is kept for the player.
        shadowOf(player).clickMenuItem(R.id.bandwidth);
        Dialog quality = ShadowDialog.getLatestDialog();
        row(quality, "1536 Kbps").performClick();
        assertFalse(quality.isShowing());
        shadowOf(player).clickMenuItem(R.id.bandwidth);
        // Opening the dialog again shows the saved choice checked and Auto unchecked.
        assertTrue(row(ShadowDialog.getLatestDialog(), "1536 Kbps").isChecked());
        assertFalse(row(ShadowDialog.getLatestDialog(), "Auto").isChecked());
    }

    @Test
    public void aPlayerOpenedWithoutPlayerDataPlaysTheMovie() throws Exception {
        Activity home = home();
        // The player gets only the ids, the title and an empty Data, and must fetch what it needs
        // itself.
        home.startActivity(new Intent(home, PlayerActivity.class).putExtra("type", "movie").putExtra("movieId", "105")
                .putExtra("movieName", "Last Signal").putExtra("Data", new Data()));
        Activity player = playing(Launch.follow(home));
        assertEquals("Last Signal", text(player, R.id.player_title));
    }

    /**
     * A fresh start (Launch.fresh), and no analytics sessions (and heartbeat) of a player an
     * earlier test's app never stopped.
     */
    static void reset() throws Exception {
        Launch.fresh();
        // The tracker is built with all nulls only to reach resetPlayerSession; then the shared
        // state machine's session is ended too.
        new ConvivaTracker(null, null, null, null, null).resetPlayerSession();
        ConvivaTracker.getStateMachine().endSession();
    }

    /** A fresh install that has been through the intro: start-up settles on home. */
    static Activity home() throws Exception {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunch(1);
        return Launch.launch();
    }

    /** Home after start-up, for a user of users.json signed in on this device (with a package, if given). */
    static Activity signedIn(String user, int packageId) throws Exception {
        // Start-up runs once first, then the session is stored and the app is launched again, so
        // the new start sees the signed-in user.
        home();
        // The same device id the app reads, so the server session matches this install.
        String device = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSessionId(StubServer.signIn(device, user));
        // packageId 0 or less gives no subscription, so the user is signed in without a package.
        if (packageId > 0) {
            StubServer.giveSubscription(user, packageId);
        }
        return Launch.launch();
    }

    static Activity details(Activity from, String type, String code) throws Exception {
        Navigator.getInstance(from).openDetails(type, code, "yuppflix_home_Latest");
        return Launch.follow(from);
    }

    /** Taps Watch Now; returns the player screen once it plays. */
    static Activity watchNow(Activity details) throws Exception {
        details.findViewById(R.id.watchNow).performClick();
        return playing(Launch.follow(details));
    }

    /** Waits until the player screen plays (its stream has come and the player is ready). */
    static Activity playing(Activity player) throws InterruptedException {
        // player() is null until the player view exists, so both checks are needed.
        until(() -> player(player) != null && player(player).getPlaybackState() == 3);
        return player;
    }

    /** Runs the main looper (without moving its clock) while the app's requests complete, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock, because idle() never moves the looper clock; 30 s fail the
        // test with "timed out".
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep gives background threads time to post their results before the looper runs
            // them.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The stand-in player the player screen plays on. */
    static SimpleExoPlayer player(Activity player) {
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        // Null while the screen has no player view yet, which lets playing() and until() keep
        // waiting.
        return view == null ? null : view.getPlayer();
    }

    static PlayerFragment fragment(Activity player) {
        // The player controls live in the fragment placed in player_container.
        return (PlayerFragment) ((PlayerActivity) player).getSupportFragmentManager().findFragmentById(R.id.player_container);
    }

    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Down and up at the view's centre at the same instant make a tap; idle then runs the
        // click the view posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a seek bar's thumb from its start to a fraction of its width, as a finger would. */
    static void drag(SeekBar bar, float to) {
        long now = SystemClock.uptimeMillis();
        // x lies inside the track: e.g. width 1000 with padding 20 each side and to 0.5 gives 20 +
        // 0.5 × 960 = 500.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // The touch starts at the track's left edge, moves to x and lifts there, like a finger
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the dialog row whose text matches exactly; other kinds of children in root are
     * skipped.
     */
    private static CheckedTextView row(Dialog dialog, String text) {
        ViewGroup root = dialog.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CheckedTextView && ((CheckedTextView) root.getChildAt(i)).getText().toString().equals(text)) {
                return (CheckedTextView) root.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }
}
