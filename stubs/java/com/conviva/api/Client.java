// Stand-in for the Conviva Client: opens and closes monitoring sessions and hands out player state managers, recording what it is told; sends nothing.
package com.conviva.api;

import com.conviva.api.player.PlayerStateManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Client {

    public static final int NO_SESSION_KEY = -2;

    public enum ErrorSeverity {
        WARNING, FATAL
    }

    /** Every session opened, by key, with its metadata; a closed one stays, with ended set. */
    public static final Map<Integer, ContentMetadata> sessions = new ConcurrentHashMap<>();
    /** The player state manager attached to each session, by key. */
    public static final Map<Integer, PlayerStateManager> players = new ConcurrentHashMap<>();

    private static int lastKey;

    public int createSession(ContentMetadata metadata) {
        int key = ++lastKey;
        sessions.put(key, metadata);
        return key;
    }

    public void attachPlayer(int sessionKey, PlayerStateManager playerStateManager) {
        players.put(sessionKey, playerStateManager);
    }

    public void cleanupSession(int sessionKey) {
        if (sessions.containsKey(sessionKey)) {
            sessions.get(sessionKey).ended = true;
        }
    }

    public PlayerStateManager getPlayerStateManager() {
        return new PlayerStateManager();
    }

    /**
     * Empty here, so a released manager keeps its events and stays in players, whereas the real
     * Client releases it.
     */
    public void releasePlayerStateManager(PlayerStateManager playerStateManager) {
    }
}
