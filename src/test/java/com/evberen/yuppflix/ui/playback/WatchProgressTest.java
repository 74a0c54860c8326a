/*
 * Plays the first Kitchen Kings episode for three minutes, leaves, and reads the watch list
 * straight from the DAO rows, parsing each row's JSON player data into PlayerData. It then
 * relaunches the app, resumes the episode from the TV shows tab's Continue Watching row through
 * the resume dialog, plays it to the end, and checks that the list now holds only the next
 * episode, at position zero. find and click walk the view tree by visible text, the way a user
 * picks a card.
 */
package com.evberen.yuppflix.ui.playback;

import static com.evberen.yuppflix.ui.playback.PlayTest.details;
import static com.evberen.yuppflix.ui.playback.PlayTest.home;
import static com.evberen.yuppflix.ui.playback.PlayTest.idle;
import static com.evberen.yuppflix.ui.playback.PlayTest.player;
import static com.evberen.yuppflix.ui.playback.PlayTest.playing;
import static com.evberen.yuppflix.ui.playback.PlayTest.text;
import static com.evberen.yuppflix.ui.playback.PlayTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.base.dao.UserWatchListEntity2;
import com.evberen.base.data.model.PlayerData;
import com.evberen.yuppflix.DemoApplication;
import com.evberen.yuppflix.Launch;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.AppUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** An episode's progress in the watch list: kept when left part-way, resumed from Continue watching, gone once watched. */
@RunWith(RobolectricTestRunner.class)
public class WatchProgressTest {

    @Before
    public void fresh() throws Exception {
        PlayTest.reset();
    }

    @Test
    public void anEpisodeLeftPartWayResumesFromContinueWatchingAndLeavesTheListWhenWatched() throws Exception {
        Activity details = details(home(), "tvshow", "kitchen-kings");
        ((RecyclerView) details.findViewById(R.id.episodesRecyclerView)).getChildAt(0).performClick();
        Activity player = playing(Launch.follow(details));
        assertEquals("Kitchen Kings", text(player, R.id.player_title));
        assertEquals("S1 E1", text(player, R.id.player_sub_title));

        idle(Duration.ofMinutes(3));
        player.onBackPressed();
        assertTrue(player.isFinishing());
        PlayerData kept = watchList().get(0);
        assertEquals("20211", kept.getId());
        // A played percentage of 30 after three minutes means 180000 ms of a roughly 600000 ms
        // episode.
        assertEquals(30, (int) kept.getPlayedPercentage());
        long position = kept.getPlayPosition();
        // The ten-second window allows for playback running slightly past the three minutes before
        // back is pressed.
        assertTrue(position >= 180000 && position < 190000);

        Activity home = Launch.launch();
        home.findViewById(R.id.nav_tvshows).performClick();
        // The Continue Watching row appears only after the tab has loaded, so the test waits for
        // it.
        until(() -> find(home.findViewById(R.id.allTVShowsRecyclerView), "Continue Watching") != null);
        click(home.findViewById(R.id.allTVShowsRecyclerView), "S1 E1");
        player = Launch.follow(home);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog resume = ShadowDialog.getLatestDialog();
        // The position is rounded to the nearest second: 183600 ms gives (183600 + 500) / 1000 =
        // 184, shown as "03:04".
        long seconds = (position + 500) / 1000;
        assertEquals(String.format("Resume playback from %02d:%02d ?", seconds / 60, seconds % 60), ((TextView) resume.findViewById(R.id.dialog_msg)).getText().toString());
        // click also confirms the button's label, since it throws when no view under the button
        // shows "Resume".
        click(resume.findViewById(R.id.dialog_right_btn), "Resume");
        SimpleExoPlayer exo = player(playing(player));
        assertTrue(exo.getCurrentPosition() >= position);

        // Idling for the rest of the duration lets the episode reach its end.
        idle(Duration.ofMillis(SimpleExoPlayer.DURATION_MS - exo.getCurrentPosition()));
        List<PlayerData> list = watchList();
        assertEquals(1, list.size());
        // The finished episode 20211 is gone, and the next one, 20212, waits at position zero.
        assertEquals("20212", list.get(0).getId());
        assertEquals(0L, (long) list.get(0).getPlayPosition());
    }

    /**
     * Rows come in loadAll order, and the test relies on index 0 holding the episode it expects.
     */
    private static List<PlayerData> watchList() {
        List<PlayerData> list = new java.util.ArrayList<>();
        for (UserWatchListEntity2 row : ((DemoApplication) RuntimeEnvironment.getApplication()).getDaoSession().getUserWatchListEntity2Dao().loadAll()) {
            list.add(AppUtils.fromJson(row.getPlayerData()));
        }
        return list;
    }

    /** The text view under root showing this text, or null. */
    static TextView find(View root, String text) {
        // Depth-first, with the root checked before its children; the text must match in full.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text, where a finger would: on the clickable view that holds it. */
    static void click(View root, String text) {
        View view = find(root, text);
        // If no view shows the text, view is null and this loop throws NullPointerException.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
