/*
 * Ties a playback to two analytics systems. One is a Conviva Client with a single player state
 * manager, both shared through static fields. The other is the in-house plugin, whose listener
 * comes from PlaybackListenerFactory and whose session is tracked by the StateMachine singleton.
 * createSession uses whatever getPlayerStateManager and setContentMetadata last stored, so those
 * calls come first. pauseStateMachine, resumeStateMachine and release act only while a plugin
 * listener exists, while resetPlayerSession and releasePlayerStateManager undo the Conviva side.
 */
package com.evberen.yuppflix.tracking;

import android.content.Context;
import android.net.Uri;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.player.PlayerStateManager;
import com.evberen.analytics.plugin.callbacks.EventListener;
import com.evberen.analytics.plugin.callbacks.PluginInfo;
import com.evberen.analytics.plugin.impl.PlaybackListenerFactory;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.base.common.AppPreferences;
import com.evberen.yuppflix.DemoApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One playback's analytics session: a Conviva monitoring session with the shared player state
 * manager attached, and the in-house analytics plugin, both fed with the content metadata the
 * player gives.
 */
public class ConvivaTracker {

    private static Client client;
    private static PlayerStateManager playerStateManager;
    /**
     * Static, so resetPlayerSession on any instance closes a session that another instance opened.
     */
    private static int sessionId = Client.NO_SESSION_KEY;

    private final String viewerId;
    /**
     * Starts empty, so a createSession call before setContentMetadata opens a session with no
     * title or viewer id set.
     */
    private ContentMetadata contentMetadata = new ContentMetadata();
    private Map<String, String> contentParams = new LinkedHashMap<>();
    /**
     * Null until createSession and null again after release; the plugin methods below check it so
     * that they act only on an open plugin session.
     */
    private EventListener<String, String> pluginListener;

    /**
     * Only the viewer id is kept; the player, device and country reach the session through the
     * content parameters.
     */
    public ConvivaTracker(String playerName, String apiVersion, String deviceType, String viewerId, String countryCode) {
        this.viewerId = viewerId;
    }

    private static Client getClient() {
        if (client == null) {
            client = new Client();
        }
        return client;
    }

    /**
     * The shared Conviva player state manager. The player's name and version also go to the
     * analytics plugin's state machine, which reports them when a session opens.
     */
    public static PlayerStateManager getPlayerStateManager(String playerName, String playerVersion) throws Exception {
        if (playerStateManager == null) {
            playerStateManager = getClient().getPlayerStateManager();
        }
        // Runs on every call, even when the manager already exists, so the latest name and version
        // always reach the state machine.
        getStateMachine().setPlayerName(playerName);
        getStateMachine().setPlayerVersion(playerVersion);
        return playerStateManager;
    }

    public static StateMachine getStateMachine() {
        return StateMachine.getInstance();
    }

    /**
     * The open session's key, or Client.NO_SESSION_KEY (below 0) when none is open.
     */
    public static int getSessionId() {
        return sessionId;
    }

    /**
     * Describes the next session: the title, the profile parameters as Conviva custom tags and the
     * content parameters for the analytics plugin.
     */
    public void setContentMetadata(String title, Map<String, String> profileParams, Map<String, String> contentParams, String streamUrl, boolean live) {
        contentMetadata = new ContentMetadata();
        contentMetadata.assetName = title;
        // The profile map is stored as given, not copied, so later changes by the caller show up
        // in the metadata.
        contentMetadata.custom = profileParams;
        contentMetadata.streamUrl = streamUrl;
        contentMetadata.viewerId = viewerId;
        contentMetadata.streamType = live ? ContentMetadata.StreamType.LIVE : ContentMetadata.StreamType.VOD;
        this.contentParams = contentParams;
    }

    /**
     * The CDN a stream comes from: its URL's host name.
     */
    public String getCdnName(String url) {
        // getHost gives the host of a full URL and null for one without a host, such as a bare
        // path. Both a null URL and a missing host give "-1".
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "-1" : host;
    }

    /**
     * Opens the Conviva session with the player state manager attached, and opens the analytics
     * plugin's session with the aggregation URL, its key and the heartbeat period (seconds) that
     * start-up stored from serviceinfo.
     */
    public void createSession() {
        sessionId = getClient().createSession(contentMetadata);
        // Attaches the manager last stored by getPlayerStateManager; after
        // releasePlayerStateManager that field is null.
        getClient().attachPlayer(sessionId, playerStateManager);
        Context context = DemoApplication.getAppContext();
        final AppPreferences prefs = AppPreferences.getInstance(context);
        // The content parameters are copied here, so changes the caller makes to its own map after
        // this call do not reach the plugin session.
        pluginListener = PlaybackListenerFactory.create(context, new LinkedHashMap<>(contentParams), new PluginInfo() {
            @Override
            public String getAggregationPoint() {
                return prefs.getCollectorApi();
            }

            @Override
            public Long getHeartbeatInterval() {
                // Only all-digit values convert, so "30" gives 30, while "30s" or "-5" give null.
                return prefs.getHeartBeatRate().matches("\\d+") ? Long.valueOf(prefs.getHeartBeatRate()) : null;
            }

            @Override
            public String getAuthToken() {
                return prefs.getAuthKey();
            }
        }, getStateMachine());
        pluginListener.flush();
    }

    /**
     * Closes the Conviva session; the next one is opened by createSession.
     */
    public void resetPlayerSession() {
        // The guard makes a second call do nothing, since the key is already back to
        // NO_SESSION_KEY.
        if (sessionId != Client.NO_SESSION_KEY) {
            getClient().cleanupSession(sessionId);
            sessionId = Client.NO_SESSION_KEY;
        }
    }

    /**
     * The user ended the playback (back, another title, leaving the screen).
     */
    public void pauseStateMachine() {
        // Both end paths go through the shared state machine, and neither does anything before
        // createSession sets the listener or after release clears it.
        if (pluginListener != null) {
            getStateMachine().endPlaybackByUser();
        }
    }

    /**
     * The playback ended by itself (its end, an error, or autoplay moving on).
     */
    public void resumeStateMachine() {
        if (pluginListener != null) {
            getStateMachine().endSession();
        }
    }

    public void releasePlayerStateManager() {
        if (playerStateManager != null) {
            getClient().releasePlayerStateManager(playerStateManager);
            // Nulling the field makes the next getPlayerStateManager call ask the client for a
            // fresh manager.
            playerStateManager = null;
        }
    }

    /**
     * Ends the plugin's session if it is still open; a session already ended sends nothing more.
     */
    public void release() {
        if (pluginListener != null) {
            getStateMachine().endSession();
            // Clearing the listener makes later pause, resume and release calls do nothing until
            // createSession runs again.
            pluginListener = null;
        }
    }
}
