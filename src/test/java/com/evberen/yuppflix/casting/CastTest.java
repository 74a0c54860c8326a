/*
 * Robolectric tests start and end cast sessions through the shared CastContext SessionManager,
 * then check how the screens react: cast menu items, mini controllers, the fragment in the player
 * container, and the title and position on the RemoteMediaClient. details() and watch() open the
 * movie page and its player through Navigator and Launch.follow, in that order. idle() advances
 * the main looper's clock, and the device's position is checked against that clock, so seconds
 * idled turn into milliseconds played. device() reads the current session, so it works only while
 * a session is up.
 */
package com.evberen.yuppflix.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.casting.CastingFragment;
import com.evberen.yuppflix.ui.playback.controller.PlayerFragment;
import com.evberen.yuppflix.util.Navigator;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


/** Casting to a TV on the Cast stand-in: the cast buttons and mini controllers, casting from the player and back, the expanded controls. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Content id expected on the device for the movie every test casts.
     */
    private static final String STREAM = "https://www.tvportal.example/streams/last-signal/master.m3u8";

    @Before
    public void start() throws Exception {
        Launch.fresh();
        // Set right after the reset, before any screen is launched.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunch(1);
    }

    @Test
    public void castButtonOnEveryMenuAndTheMiniControllerWhileTheDeviceHoldsATitle() throws Exception {
        // The session is up before Home is built, so its menu is created with the cast item shown.
        sessions().startSession("Living Room TV");
        Activity home = Launch.launch();
        assertTrue(item(home, R.id.toolBar, R.id.media_route_menu_item).isVisible());
        View mini = home.findViewById(R.id.castMiniController);
        // The device holds no title yet, so the mini controller stays hidden.
        assertEquals(View.GONE, mini.getVisibility());
        assertEquals(260, home.findViewById(R.id.viewPager).getPaddingBottom());

        Navigator.getInstance(home).openViewAll("movie", "trending", "popular", "Trending Now", "Home>");
        Activity viewAll = Launch.follow(home);
        assertTrue(item(viewAll, R.id.contentProviderToolBar, R.id.media_route_menu_item).isVisible());

        Activity details = details(home);
        assertTrue(item(details, R.id.detailsFragmentHelperActivityToolBar, R.id.media_route_menu_item).isVisible());
        assertEquals(View.VISIBLE, details.findViewById(R.id.castController).getVisibility());
        // With a session already up, the player opens CastingFragment directly instead of
        // PlayerFragment.
        Activity player = watch(details);
        assertTrue(fragment(player) instanceof CastingFragment);
        assertTrue(item(player, R.id.toolBar, R.id.casting).isVisible());
        player.onBackPressed();

        // Once back from the player the device holds the title, so Home's mini controller shows
        // it.
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Last Signal", ((TextView) mini).getText().toString());
        assertTrue(((HomeActivity) home).isMiniControllerVisible());
        assertEquals("Last Signal", ((TextView) details.findViewById(R.id.castMiniController)).getText().toString());

        // The row count is taken while casting, before the session ends.
        RecyclerView.Adapter list = ((RecyclerView) home.findViewById(R.id.home_recycler_view)).getAdapter();
        int rows = list.getItemCount();
        sessions().endCurrentSession();
        // The mini controller hides at once when the session ends.
        assertEquals(View.GONE, mini.getVisibility());
        idle(1);
        // The list update needs the looper, so it is checked after idling: one row fewer than
        // while casting.
        assertEquals(rows - 1, list.getItemCount());
    }

    @Test
    public void castingFromThePlayerActsOnTheDeviceAndItsEndHandsBackToThePhone() throws Exception {
        Activity details = details(Launch.launch());
        Activity player = watch(details);
        // Without a session the player plays on the phone in PlayerFragment.
        assertTrue(fragment(player) instanceof PlayerFragment);
        assertTrue(item(player, R.id.toolBar, R.id.casting).isVisible());
        // Three seconds of local playback come before the cast, so the handover position can be
        // checked.
        idle(3);
        sessions().startSession("Living Room TV");
        // idle(0) runs only tasks already due, without moving the clock.
        idle(0);
        assertTrue(fragment(player) instanceof CastingFragment);
        // The device resumes where the phone was: at least the 3000 ms played before the session
        // started.
        assertTrue(device().getApproximateStreamPosition() >= 3000);
        assertTrue(Launch.texts(player).contains("Connected to Living Room TV"));
        assertTrue(Launch.texts(player).contains("Last Signal"));
        MediaInfo media = device().getMediaInfo();
        assertEquals(STREAM, media.getContentId());
        assertEquals("Last Signal", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("WebImage: https://www.tvportal.example/images/movies/last-signal.png", String.valueOf(media.getMetadata().getImages().get(0)));
        // Pausing and resuming the details page makes it read the session again, so its cast
        // controller shows.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(details);
        system.callActivityOnResume(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.castController).getVisibility());
        assertTrue(item(player, R.id.toolBar, R.id.casting).isVisible());
        // The bandwidth item is hidden while casting and returns once playback is back on the
        // phone.
        assertFalse(item(player, R.id.toolBar, R.id.bandwidth).isVisible());
        ImageView poster = player.findViewById(R.id.backgroundImage);
        // The poster loads off the main thread; the loop waits up to 200 times 20 ms of real time,
        // idling each step, and stops once a drawable is set.
        for (int i = 0; i < 200 && poster.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(poster.getDrawable());

        View play = player.findViewById(R.id.playButton), pause = player.findViewById(R.id.pauseButton);
        // Pause and play act on the remote client, and the play button appears while the device is
        // paused.
        pause.performClick();
        assertTrue(device().isPaused());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(device().isPlaying());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // A drag is replayed through the listener: start tracking, move the bar, stop tracking,
        // which is when the seek is sent.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        drag.onStopTrackingTouch(seekBar);
        // Seeking to 60000 on the bar puts the device at 60000 ms.
        assertEquals(60000, device().getApproximateStreamPosition());
        idle(5);
        // After 5 idle seconds the bar has followed the device to about 65000 ms; the 64900 bound
        // allows 100 ms of slack.
        assertTrue(seekBar.getProgress() > 64900);
        assertTrue(device().getApproximateStreamPosition() - seekBar.getProgress() < 100);
        // The current label is formatted from the bar's progress, so it matches formatMillis of
        // it.
        assertEquals(CastingFragment.formatMillis(seekBar.getProgress()), text(player, R.id.current));
        assertEquals("10:00", text(player, R.id.total));

        // The bar's position is saved so the handback can be checked against it.
        long at = seekBar.getProgress();
        sessions().endCurrentSession();
        idle(0);
        // Ending the session swaps CastingFragment for PlayerFragment in the same container.
        PlayerFragment phone = (PlayerFragment) fragment(player);
        assertEquals(STREAM, phone.getArguments().getString("streamUrl"));
        // The phone player gets the last cast position, so playback resumes there.
        assertEquals(at, phone.getArguments().getLong("currentPosition"));
        // About 65000 ms is shown as "01:05", the same minute and second format as the total
        // "10:00".
        assertTrue(Launch.texts(player).contains("01:05"));
        assertTrue(item(player, R.id.toolBar, R.id.bandwidth).isVisible());
    }

    @Test
    public void anEpisodeIsCastFromItsPollStream() throws Exception {
        sessions().startSession("Living Room TV");
        Activity home = Launch.launch();
        // A show's details page lists episodes; tapping the first row plays that episode.
        Navigator.getInstance(home).openDetails("tvshow", "kitchen-kings", "yuppflix_home");
        Activity details = Launch.follow(home);
        ((RecyclerView) details.findViewById(R.id.episodesRecyclerView)).getChildAt(0).performClick();
        Activity player = Launch.follow(details);
        assertTrue(fragment(player) instanceof CastingFragment);
        // The device receives the episode's own stream, not the show's.
        assertEquals("https://www.tvportal.example/streams/kitchen-kings/20211/master.m3u8", device().getMediaInfo().getContentId());
        assertEquals("Kitchen Kings", device().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    @Test
    public void whenTheDevicePlaysTheTitleAlreadyThePlayerJoinsItWhereItIs() throws Exception {
        sessions().startSession("Living Room TV");
        Activity details = details(Launch.launch());
        // Leaving the player keeps the title on the device, so the next open finds it already
        // playing.
        watch(details).onBackPressed();
        MediaInfo playing = device().getMediaInfo();
        // Thirty seconds pass on the device while no player is open.
        idle(30);

        Activity player = watch(details);
        // The player sees the device already holding this title and opens in while_casting mode.
        assertEquals("while_casting", fragment(player).getArguments().getString("casting_type"));
        // The same MediaInfo object means the title was not loaded again.
        assertSame(playing, device().getMediaInfo());
        idle(1);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // After 31 seconds in all the bar shows the device's position, so the player joined where
        // the device was.
        assertTrue(seekBar.getProgress() > 31000);
        assertTrue(device().getApproximateStreamPosition() - seekBar.getProgress() < 100);
    }

    @Test
    public void theMiniControllerOpensTheExpandedControlsWhichReopenThePlayerOnTheDeviceTitle() throws Exception {
        sessions().startSession("Bedroom TV");
        Activity home = Launch.launch();
        // Leaving the player keeps the title on the device, which shows the mini controller on
        // Home.
        watch(details(home)).onBackPressed();
        idle(10);

        // Tapping the mini controller opens a PlayerActivity hosting CastingFragment for the
        // device's current title.
        home.findViewById(R.id.castMiniController).performClick();
        Activity player = Launch.follow(home);
        assertTrue(player instanceof PlayerActivity);
        assertTrue(fragment(player) instanceof CastingFragment);
        assertTrue(Launch.texts(player).contains("Connected to Bedroom TV"));
        assertTrue(Launch.texts(player).contains("Last Signal"));
        assertEquals(STREAM, device().getMediaInfo().getContentId());
    }

    @Test
    public void screensHearCastSessionsOnlyWhileShownAndTheDetailsControllerFollowsTheSession() throws Exception {
        Activity home = Launch.launch();
        Activity details = details(home);
        Instrumentation system = new Instrumentation();
        // Both screens are paused before the session starts, so neither is listening when it does.
        system.callActivityOnPause(home);
        system.callActivityOnPause(details);
        MenuItem homeCast = item(home, R.id.toolBar, R.id.media_route_menu_item);
        MenuItem detailsCast = item(details, R.id.detailsFragmentHelperActivityToolBar, R.id.media_route_menu_item);
        sessions().startSession("Living Room TV");
        idle(1);
        // Menus rebuilt only on a session event heard: a paused screen hears none.
        assertSame(homeCast, item(home, R.id.toolBar, R.id.media_route_menu_item));
        assertSame(detailsCast, item(details, R.id.detailsFragmentHelperActivityToolBar, R.id.media_route_menu_item));

        system.callActivityOnResume(details);
        // Resume reads the current session, so the details controller shows although no event was
        // heard.
        assertEquals(View.VISIBLE, details.findViewById(R.id.castController).getVisibility());
        system.callActivityOnPause(details);
        // The session ends while details is paused; on resume the controller must still hide.
        sessions().endCurrentSession();
        system.callActivityOnResume(details);
        assertEquals(View.GONE, details.findViewById(R.id.castController).getVisibility());
        sessions().startSession("Living Room TV");
        idle(1);
        // Now details is resumed, so it hears the new session and rebuilds its menu with a new
        // item.
        assertNotSame(detailsCast, item(details, R.id.detailsFragmentHelperActivityToolBar, R.id.media_route_menu_item));
    }

    @Test
    public void afterARotationHomeStillDropsItsCastFooterWhenCastingEnds() throws Exception {
        sessions().startSession("Living Room TV");
        // Home is built under a controller so it can be recreated as a rotation would.
        ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class, Launch.launch().getIntent()).setup();
        shown.recreate();
        Activity home = Launch.follow(shown.get());
        RecyclerView.Adapter list = ((RecyclerView) home.findViewById(R.id.home_recycler_view)).getAdapter();
        int rows = list.getItemCount();
        sessions().endCurrentSession();
        idle(1);
        // The recreated screen still hears the session end and drops the extra row.
        assertEquals(rows - 1, list.getItemCount());
    }

    @Test
    public void aCastingScreenWithoutPlayerDataCastsItsTitle() throws Exception {
        sessions().startSession("Living Room TV");
        Activity player = watch(details(Launch.launch()));
        MediaInfo first = device().getMediaInfo();
        // A copy of the arguments without PlayerData, so the original fragment's bundle is left
        // untouched.
        Bundle arguments = new Bundle(fragment(player).getArguments());
        arguments.remove("PlayerData");
        CastingFragment casting = new CastingFragment();
        casting.setArguments(arguments);
        ((PlayerActivity) player).getSupportFragmentManager().beginTransaction().replace(R.id.player_container, casting).commitNow();
        // Without player data the fragment loads its title anew: a new MediaInfo, the same stream,
        // and custom data carrying id 105.
        assertNotSame(first, device().getMediaInfo());
        assertEquals(STREAM, device().getMediaInfo().getContentId());
        assertEquals("105", device().getMediaInfo().getCustomData().getString("id"));
    }

    @Test
    public void aClosedCastingScreenStopsFollowingTheDevice() throws Exception {
        sessions().startSession("Living Room TV");
        Activity player = watch(details(Launch.launch()));
        idle(2);
        TextView current = player.findViewById(R.id.current);
        player.onBackPressed();
        // The player is destroyed as the system would after back.
        new Instrumentation().callActivityOnDestroy(player);
        // The label text is taken after the close; pausing, playing and idling afterwards must not
        // change it.
        String shown = current.getText().toString();
        idle(3);
        device().pause();
        device().play();
        idle(3);
        assertEquals(shown, current.getText().toString());
    }

    private static SessionManager sessions() {
        // The shared CastContext for the application, so every screen and the test act on the same
        // session manager.
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    private static RemoteMediaClient device() {
        // Throws when no session is current, since getCurrentCastSession then returns null.
        return sessions().getCurrentCastSession().getRemoteMediaClient();
    }

    /** The free movie's details page, opened as a tap on Home opens it. */
    private static Activity details(Activity home) throws InterruptedException {
        // Opens the page as a tap on Home would, and Launch.follow returns the screen it starts.
        Navigator.getInstance(home).openDetails("movie", "last-signal", "yuppflix_home");
        return Launch.follow(home);
    }

    private static Activity watch(Activity details) throws InterruptedException {
        details.findViewById(R.id.watchNow).performClick();
        return Launch.follow(details);
    }

    private static android.support.v4.app.Fragment fragment(Activity player) {
        // The player container holds either PlayerFragment or CastingFragment, depending on
        // whether a session is up.
        return ((PlayerActivity) player).getSupportFragmentManager().findFragmentById(R.id.player_container);
    }

    private static MenuItem item(Activity activity, int toolbar, int id) {
        // Reads the live toolbar menu; the same MenuItem object until the menu is rebuilt, which
        // is what the assertSame checks rely on.
        return ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by whole seconds and runs what falls due; the device's
        // position moves with this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
