/*
 * Tests what happens when a title ends, using PlayTest's helpers. Each test jumps the looper clock
 * to the end of the current title (DURATION_MS less the position), checks the next-up panel and
 * its countdown, then waits with until for a new SimpleExoPlayer instance in state 3. Comparing
 * the instance is what shows a new title has loaded, because the player screen swaps the player
 * for each title. Episodes play through to the last one, which offers Replay instead of a
 * countdown.
 */
package com.evberen.yuppflix.ui.playback;

import static com.evberen.yuppflix.ui.playback.PlayTest.details;
import static com.evberen.yuppflix.ui.playback.PlayTest.home;
import static com.evberen.yuppflix.ui.playback.PlayTest.idle;
import static com.evberen.yuppflix.ui.playback.PlayTest.player;
import static com.evberen.yuppflix.ui.playback.PlayTest.playing;
import static com.evberen.yuppflix.ui.playback.PlayTest.signedIn;
import static com.evberen.yuppflix.ui.playback.PlayTest.text;
import static com.evberen.yuppflix.ui.playback.PlayTest.until;
import static com.evberen.yuppflix.ui.playback.PlayTest.watchNow;
import static com.evberen.yuppflix.ui.playback.WatchProgressTest.click;
import static com.evberen.yuppflix.ui.playback.WatchProgressTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The end of a title: the next-up panel and its countdown, Replay when nothing follows, and the Related list. */
@RunWith(RobolectricTestRunner.class)
public class AutoplayTest {

    @Before
    public void fresh() throws Exception {
        // reset also ends analytics sessions a player from an earlier test never stopped.
        PlayTest.reset();
    }

    @Test
    public void aMovieEndsIntoTheNextOneAndRelatedPlaysThePick() throws Exception {
        // The user is signed in with package 301, so the movie plays rather than asking for
        // payment.
        Activity player = watchNow(details(signedIn("asha@mail.example", 301), "movie", "last-signal"));
        SimpleExoPlayer first = player(player);
        // Moves the clock by exactly the time left, so the title ends and the next-up panel
        // appears.
        idle(Duration.ofMillis(SimpleExoPlayer.DURATION_MS - first.getCurrentPosition()));
        assertEquals(View.VISIBLE, player.findViewById(R.id.autoplay_layout).getVisibility());
        assertEquals("Next movie in", text(player, R.id.nextvideotext_id));
        // The countdown reads "N seconds"; one second later it must read N-1.
        int left = Integer.parseInt(text(player, R.id.nextvideotimer_id).replace(" seconds", ""));
        idle(Duration.ofSeconds(1));
        assertEquals((left - 1) + " seconds", text(player, R.id.nextvideotimer_id));
        assertNotNull(find(player.findViewById(R.id.autoplayrecyclerview), "Night Express"));

        // Letting the remaining seconds pass runs the countdown to zero, which starts the next
        // movie.
        idle(Duration.ofSeconds(left));
        // The new title counts as started only with a different player instance in state 3, ready.
        until(() -> player(player) != first && player(player) != null && player(player).getPlaybackState() == 3);
        assertEquals("Night Express", text(player, R.id.player_title));

        shadowOf(player).clickMenuItem(R.id.relatedvideos);
        // 100 ms let the Related panel finish showing.
        idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, player.findViewById(R.id.relatedvideos_layout).getVisibility());
        assertEquals("Related Movies", text(player, R.id.relatedvideotext_id));
        SimpleExoPlayer second = player(player);
        click(player.findViewById(R.id.relatedvideosrecyclerview), "Dust Road");
        until(() -> player(player) != second && player(player) != null && player(player).getPlaybackState() == 3);
        assertEquals("Dust Road", text(player, R.id.player_title));
    }

    @Test
    public void anEpisodeEndsIntoTheNextAndTheLastOneOffersReplay() throws Exception {
        // Opened from Home without signing in; the episodes start from this show's details page.
        Activity details = details(home(), "tvshow", "kitchen-kings");
        RecyclerView episodes = details.findViewById(R.id.episodesRecyclerView);
        // The third episode's row is scrolled into view first, because
        // findViewHolderForAdapterPosition gives null for rows that are not bound.
        episodes.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        episodes.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity player = playing(Launch.follow(details));
        assertEquals("S1 E3", text(player, R.id.player_sub_title));

        SimpleExoPlayer third = player(player);
        idle(Duration.ofMillis(SimpleExoPlayer.DURATION_MS - third.getCurrentPosition()));
        assertEquals("Next episode in", text(player, R.id.nextvideotext_id));
        // Ten seconds cover the episode countdown, after which episode 4 starts.
        idle(Duration.ofSeconds(10));
        until(() -> player(player) != third && player(player) != null && player(player).getPlaybackState() == 3);
        assertEquals("S1 E4", text(player, R.id.player_sub_title));

        // Nothing follows the last episode: Replay plays it again from the start.
        SimpleExoPlayer fourth = player(player);
        idle(Duration.ofMillis(SimpleExoPlayer.DURATION_MS - fourth.getCurrentPosition()));
        View replay = player.findViewById(R.id.player_replay);
        // Episode 4 is the last, so Replay appears in place of a countdown.
        until(() -> replay.getVisibility() == View.VISIBLE);
        assertEquals("No more videos to play", ShadowToast.getTextOfLatestToast());
        replay.performClick();
        until(() -> player(player) != fourth && player(player) != null && player(player).getPlaybackState() == 3);
        assertEquals("S1 E4", text(player, R.id.player_sub_title));
        // Under five seconds in shows that Replay started the episode from the beginning, not
        // where it ended.
        assertTrue(player(player).getCurrentPosition() < 5000);
    }
}
