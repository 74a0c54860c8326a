/*
 * Opens a movie from the home screen and checks what reaches two recorders: the Conviva Client's
 * static session and player maps, and the event maps that StubServer.analyticsEvents returns, told
 * apart by their "evt" code. PlayTest supplies the navigation, gesture and wait helpers, and each
 * test starts from PlayTest.reset. All plugin checks go through event, which polls until an event
 * of the asked type has arrived and returns the earliest one. So a check made later in a test
 * still sees the first event of its type, not the newest.
 */
package com.evberen.yuppflix.ui.playback;

import static com.evberen.yuppflix.ui.playback.PlayTest.details;
import static com.evberen.yuppflix.ui.playback.PlayTest.drag;
import static com.evberen.yuppflix.ui.playback.PlayTest.fragment;
import static com.evberen.yuppflix.ui.playback.PlayTest.home;
import static com.evberen.yuppflix.ui.playback.PlayTest.player;
import static com.evberen.yuppflix.ui.playback.PlayTest.tap;
import static com.evberen.yuppflix.ui.playback.PlayTest.until;
import static com.evberen.yuppflix.ui.playback.PlayTest.watchNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.player.PlayerStateManager;
import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * A playback's analytics: the Conviva session and its player states, and the in-house plugin's
 * events and heartbeats at the aggregation URL start-up stored, with the key it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackAnalyticsTest {

    private static final String KEY = "stand-in-analytics-key";

    @Before
    public void fresh() throws Exception {
        PlayTest.reset();
    }

    @Test
    public void aPlaybackIsReportedToConvivaAndTheAggregationUrl() throws Exception {
        Activity home = home();
        // As if serviceinfo had asked for a heartbeat every second.
        AppPreferences.getInstance(home).setHeartBeatRate("1");
        // The rate is stored before the player opens, and the heartbeat checked at event("12")
        // below is only waited for, not timed.
        Activity player = watchNow(details(home, "movie", "last-signal"));
        SimpleExoPlayer exo = player(player);

        // The highest key is the session this playback opened, because Client numbers sessions
        // upward from one and keeps closed ones in the map.
        int session = Collections.max(Client.sessions.keySet());
        ContentMetadata metadata = Client.sessions.get(session);
        // The asset name carries id 105, the same id the plugin reports as pgid below.
        assertEquals("vidappmovie - [105] Last Signal", metadata.assetName);
        assertEquals("2019", metadata.custom.get("pubDate"));
        assertEquals(Settings.Secure.getString(home.getContentResolver(), Settings.Secure.ANDROID_ID), metadata.viewerId);
        PlayerStateManager conviva = Client.players.get(session);
        // containsAll ignores order and any other recorded calls; setDuration records seconds, so
        // 600 is a ten-minute title.
        assertTrue(conviva.events.containsAll(List.of("state BUFFERING", "state PLAYING", "duration 600")));

        // Session start, buffer start and end, playback started, each with the stored key.
        Map<String, String> init = event("1");
        assertEquals("105", init.get("pgid"));
        assertEquals("ExoPlayer", init.get("pln"));
        assertEquals("2.1.1", init.get("plv"));
        // Each type is awaited in turn through event, so all three must arrive, each carrying the
        // same key.
        for (String type : new String[]{"7", "8", "3"}) {
            assertEquals(KEY, event(type).get("akey"));
        }

        // A seek is reported in milliseconds, to both.
        tap(player, R.id.player_view);
        // The position is read before the drag, so it is the seek's start, which Conviva's
        // seekStart and the plugin's stp must both report in milliseconds.
        long from = exo.getCurrentPosition();
        drag(player.findViewById(R.id.progress), 0.5f);
        assertTrue(conviva.events.contains("seekStart " + from));
        assertEquals(String.valueOf(from), event("6").get("stp"));
        // etp is compared with the position after the seek has taken effect, so it differs from
        // stp.
        assertEquals(String.valueOf(exo.getCurrentPosition()), event("6").get("etp"));

        // Playback is running at this point, so this click pauses it; the pause shows up as event
        // 4 with ps "paused" and as Conviva state PAUSED.
        player.findViewById(R.id.play_yupp).performClick();
        assertEquals("paused", event("4").get("ps"));
        assertTrue(conviva.events.contains("state PAUSED"));

        Map<String, String> heartbeat = event("12");
        assertEquals(KEY, heartbeat.get("akey"));
        // The heartbeat's psk must equal the session start's, which ties both to one plugin
        // session.
        assertEquals(init.get("psk"), heartbeat.get("psk"));

        // Leaving the player sends event 10, and Client.cleanupSession sets ended on the session's
        // metadata.
        player.onBackPressed();
        assertEquals(KEY, event("10").get("akey"));
        assertTrue(metadata.ended);
    }

    @Test
    public void aPlayerErrorEndsThePluginSessionWithItsMessage() throws Exception {
        Activity player = watchNow(details(home(), "movie", "last-signal"));
        // Playback start is awaited first, so the error arrives on a session that is already
        // running.
        event("3");
        fragment(player).onPlayerError(new ExoPlaybackException(0, new IOException("stream gone")));
        // em carries the app's warning_exception text, not the IOException's own "stream gone"
        // message.
        assertEquals(player.getString(R.string.warning_exception), event("9").get("em"));
        assertTrue(player.isFinishing());
    }

    /** The first event of this type the stand-in's aggregation URL has received (waiting for it). */
    private static Map<String, String> event(String type) throws InterruptedException {
        // A one-element array lets the lambda hand out the match, because a local that the lambda
        // captures must be effectively final.
        Map<String, String>[] found = new Map[1];
        until(() -> {
            // The list is scanned from the start on each poll, so the first event of the type wins
            // even when later ones have also arrived.
            for (Map<String, String> event : StubServer.analyticsEvents()) {
                if (type.equals(event.get("evt"))) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
