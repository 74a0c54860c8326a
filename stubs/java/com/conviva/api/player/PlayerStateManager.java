// Stand-in for the Conviva PlayerStateManager: records each call in events, sends nothing.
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

    public void setPlayerType(String playerType) throws ConvivaException {
        events.add("playerType " + playerType);
    }

    public void setPlayerVersion(String playerVersion) throws ConvivaException {
        events.add("playerVersion " + playerVersion);
    }

    public void setPlayerState(PlayerState state) throws ConvivaException {
        events.add("state " + state);
    }

    /** In seconds. */
    public void setDuration(int durationSec) throws ConvivaException {
        events.add("duration " + durationSec);
    }

    public void setBitrateKbps(int bitrateKbps) throws ConvivaException {
        events.add("bitrate " + bitrateKbps);
    }

    /** In milliseconds. */
    public void setPlayerSeekStart(int seekToPositionMs) throws ConvivaException {
        events.add("seekStart " + seekToPositionMs);
    }

    public void setPlayerSeekEnd() throws ConvivaException {
        events.add("seekEnd");
    }

    public void sendError(String errorMessage, Client.ErrorSeverity severity) throws ConvivaException {
        events.add("error " + severity + " " + errorMessage);
    }
}
