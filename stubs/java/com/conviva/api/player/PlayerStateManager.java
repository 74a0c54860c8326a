// Stand-in for the Conviva PlayerStateManager under its shortened setters: records each call in events, sends nothing.
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

import java.util.ArrayList;
import java.util.List;

public class PlayerStateManager {

    public enum PlayerState {
        STOPPED, PLAYING, BUFFERING, PAUSED
    }

    /** One line per call, in order, e.g. "state PLAYING" or "error FATAL Load Error". */
    public final List<String> events = new ArrayList<>();

    /** setPlayerType. */
    public void a(String playerType) throws ConvivaException {
        events.add("playerType " + playerType);
    }

    /** setPlayerVersion. */
    public void b(String playerVersion) throws ConvivaException {
        events.add("playerVersion " + playerVersion);
    }

    /** setPlayerState. */
    public void a(PlayerState state) throws ConvivaException {
        events.add("state " + state);
    }

    /** setDuration, in seconds. */
    public void a(int durationSec) throws ConvivaException {
        events.add("duration " + durationSec);
    }

    /** setBitrateKbps. */
    public void b(int bitrateKbps) throws ConvivaException {
        events.add("bitrate " + bitrateKbps);
    }

    /** setPlayerSeekStart, in milliseconds. */
    public void c(int seekToPositionMs) throws ConvivaException {
        events.add("seekStart " + seekToPositionMs);
    }

    /** setPlayerSeekEnd. */
    public void h() throws ConvivaException {
        events.add("seekEnd");
    }

    /** sendError. */
    public void a(String errorMessage, Client.ErrorSeverity severity) throws ConvivaException {
        events.add("error " + severity + " " + errorMessage);
    }
}
