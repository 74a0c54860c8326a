package com.evberen.yuppflix.tracking;

import android.net.Uri;

import com.conviva.api.player.PlayerStateManager;
import com.evberen.analytics.plugin.callbacks.EventListener;
import com.evberen.analytics.plugin.callbacks.PluginInfo;
import com.evberen.analytics.plugin.impl.PlaybackListenerFactory;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.yuppflix.DemoApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One playback analytics session: the Conviva player state manager and the in-house analytics
 * plugin, fed with the content metadata the player gives.
 */
public class ConvivaTracker {

    private static PlayerStateManager playerStateManager;
    private static int sessionId = -1;
    private static int lastSessionId = 0;

    private String title;
    private Map<String, String> contentParams = new LinkedHashMap<>();
    private EventListener<String, String> pluginListener;

    /**
     * The player, device and viewer arrive again with each session's content parameters.
     */
    public ConvivaTracker(String playerName, String apiVersion, String deviceType, String viewerId, String countryCode) {
    }

    /**
     * The shared Conviva player state manager, named after the player.
     */
    public static PlayerStateManager getPlayerStateManager(String playerName, String playerVersion) throws Exception {
        if (playerStateManager == null) {
            playerStateManager = new PlayerStateManager();
        }
        playerStateManager.a(playerName);
        playerStateManager.b(playerVersion);
        StateMachine.getInstance().setPlayerName(playerName);
        StateMachine.getInstance().setPlayerVersion(playerVersion);
        return playerStateManager;
    }

    public static StateMachine getStateMachine() {
        return StateMachine.getInstance();
    }

    /**
     * The open session's id, or -1 when none is open.
     */
    public static int getSessionId() {
        return sessionId;
    }

    /**
     * The title and content parameters describe the next session to the analytics plugin.
     */
    public void setContentMetadata(String title, Map<String, String> profileParams, Map<String, String> contentParams, String streamUrl, boolean live) {
        this.title = title;
        this.contentParams = contentParams;
    }

    /**
     * The CDN a stream comes from: its URL's host name.
     */
    public String getCdnName(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "-1" : host;
    }

    /**
     * Opens the session and starts the analytics plugin with the content parameters.
     */
    public void createSession() {
        pluginListener = PlaybackListenerFactory.create(DemoApplication.getAppContext(), new LinkedHashMap<>(contentParams), new PluginInfo() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public Long getDuration() {
                return null;
            }

            @Override
            public String getContentType() {
                return contentParams.get(ContextKeys.CONTENT_TYPE.getParamKey());
            }
        }, getStateMachine());
        pluginListener.flush();
        sessionId = ++lastSessionId;
    }

    /**
     * Closes the session; the next one is opened by createSession.
     */
    public void resetPlayerSession() {
        sessionId = -1;
    }

    public void pauseStateMachine() {
        if (pluginListener != null) {
            getStateMachine().setState(StateMachine.PlayerState.PAUSED);
        }
    }

    public void resumeStateMachine() {
        if (pluginListener != null) {
            getStateMachine().setState(StateMachine.PlayerState.RESUMED);
        }
    }

    public void releasePlayerStateManager() {
        playerStateManager = null;
    }

    /**
     * Ends the plugin's playback session.
     */
    public void release() {
        if (pluginListener != null) {
            getStateMachine().endSession();
            pluginListener = null;
        }
    }
}
