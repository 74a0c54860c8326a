/*
 * Holds the player's playback data in one shared instance: current and last state, position, seek
 * start and end, video length, bit rate, an ad flag and player details. setState records a state
 * and, for most states, calls the matching listener callback with a built params map. The end
 * methods report to the listener and then reset. setState and sendMessage call the listener
 * without a null check, so setListener must run first. reset restores only the positions, video
 * length and state.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.callbacks.EventListener;
import com.evberen.analytics.plugin.events.Event;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State machine for Analytics plugin player states and transitions.
 * Tracks playback position, buffering, ads, and plugin events.
 */
public final class StateMachine {

    /**
     * Created when the class loads; because the constructor is private, getInstance is the only
     * way to reach it.
     */
    private static final StateMachine instance = new StateMachine();
    private EventListener listener;
    /**
     * lastState starts null and is used only to drop repeated PAUSED states; reset leaves it
     * unchanged.
     */
    private PlayerState lastState,state =PlayerState.UNKNOWN;
    /**
     * Start and end begin at 0, but reset sets all four of these to -1.
     */
    private Long position = -1L, videoLength = -1L, startPosition = 0L, endPosition = 0L;
    /**
     * When set, endPlaybackByUser first reports an ad end with adType and then clears the flag.
     */
    private boolean adActive = false;
    private String adType = "0", playerName, playerVersion;
    /**
     * Changed only through its setters; reset leaves it as it is.
     */
    private int bitRate = -1;

    private StateMachine() {}

    public Long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Long startPosition) {
        this.startPosition = startPosition;
    }

    public Long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(Long endPosition) {
        this.endPosition = endPosition;
    }

    public Long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(Long videoLength) {
        this.videoLength = videoLength;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Build timing related params.
     */
    public Map<String, String> buildTimingParams(long position, long startTime, long endTime) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(position));
        params.put(ContextKeys.START_TIME_POSITION.getParamKey(), String.valueOf(startTime));
        params.put(ContextKeys.END_TIME_POSITION.getParamKey(), String.valueOf(endTime));
        params.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
        params.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        params.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(getBitRate()));
        params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(this.getVideoLength()));
        return params;
    }

    /**
     * Build event special params.
     */
    public Map<String, String> buildEventParams(long position, String message) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(position));
        params.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
        params.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
        params.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
        params.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
        params.put(ContextKeys.EVENT_MESSAGE.getParamKey(), message);
        params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(this.getVideoLength()));
        return params;
    }

    /**
     * Build ad params.
     */
    public Map<String, String> buildAdParams(long position, String adType) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(position));
        params.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
        params.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
        params.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
        params.put(ContextKeys.AD_TYPE.getParamKey(), adType);
        params.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(this.getVideoLength()));
        return params;
    }

    /**
     * SEEK and CONTINUE_PLAYING count as playing; STOPPED, LOAD and UNKNOWN fall through to
     * "idle".
     */
    public String getStateName(){
        String playerState;
        switch (this.state) {
            case PLAYING:
            case RESUMED:
            case CONTINUE_PLAYING:
            case SEEK:
                playerState = "playing"; break;
            case BUFFERSTART:
            case BUFFEREND:
                playerState = "buffering"; break;
            case PAUSED:
                playerState = "paused"; break;
            default:
                playerState = "idle";
        }
        return playerState;
    }

    public void setState(PlayerState state) {
        // Stored before the callback, so the listener sees the new state while it builds its
        // event.
        this.state = state;
        // STOPPED, CONTINUE_PLAYING and UNKNOWN produce no callback; SEEK is the only case that
        // passes the stored start and end positions.
        switch (state) {
            case PLAYING:
                listener.onPlaybackStart(buildTimingParams(this.getPosition(), -1, -1));break;
            case RESUMED:
                listener.onResume(buildTimingParams(this.getPosition(), -1, -1));break;
            case SEEK:
                listener.onSeek(buildTimingParams(this.getPosition(), this.getStartPosition(), this.getEndPosition()));break;
            case BUFFERSTART:
                listener.onBufferStart(buildTimingParams(this.getPosition(), -1, -1));break;
            case BUFFEREND:
                listener.onBufferEnd(buildTimingParams(this.getPosition(), -1, -1));break;
            case PAUSED:
                // Only the first of consecutive PAUSED states is reported. Because reset keeps
                // lastState, a new session whose first state is PAUSED, after one that ended
                // paused, also sends no pause.
                if(lastState!=PlayerState.PAUSED)
                    listener.onPause(buildTimingParams(this.getPosition(), -1, -1));break;
            case LOAD:
                listener.onLoad(buildTimingParams(this.getPosition(), -1, -1));break;
        }
        // Updated after the callback, so the PAUSED check compares against the previous state.
        lastState = state;
    }

    public void updateBitRate(int bitRate) {
        // Values below -1 are ignored: -5 keeps the previous bit rate, while -1 and above are
        // stored.
        if(bitRate>=-1)
            setBitRate(bitRate);
    }

    public void sendMessage(String message) {
        // The message goes out with the session end, and the end resets all positions.
        listener.onEnd(buildEventParams(this.getPosition(),message));
        reset();
    }

    public void endPlaybackByUser() {
        // The ad end is reported before the user end, so the listener queues them in that order.
        if(adActive){
            adActive = false;
            listener.onAdEnd(buildAdParams(this.getPosition(), adType));
        }
        if(listener!=null)
            listener.onEndByUser(buildTimingParams(this.getPosition(), -1, -1));
        reset();
    }

    /**
     * Reports an end only if a listener is set, but resets in either case.
     */
    public void endSession() {
        if(listener!=null)
            listener.onEnd(buildTimingParams(this.getPosition(), -1, -1));
        reset();
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    /* Player states. */
    public enum PlayerState {
        STOPPED,
        PLAYING,
        /**
         * getStateName reports this as playing, but setState sends no callback for it.
         */
        CONTINUE_PLAYING,
        BUFFERSTART,
        BUFFEREND,
        PAUSED,
        RESUMED,
        SEEK,
        LOAD,
        UNKNOWN
    }

    public static StateMachine getInstance(){
        return instance;
    }

    public StateMachine reset() {
        // The instance is returned so that calls can be chained, as in start's use of reset.
        this.position = -1L;
        this.videoLength = -1L;
        this.startPosition = -1L;
        this.endPosition = -1L;
        this.state = PlayerState.UNKNOWN;
        return this;
    }

    /**
     * Parses the event type of a queued event.
     */
    public void handleEvent(Event event){
        // In the shown code, the event comes from the listener's sendEvent through
        // EventQueueManager.addEvent.
        EventContextKeys.parse(event.getParams().get(EventContextKeys.EVENT_TYPE.getParamKey()));
    }
}
