/*
 * Turns state-machine callbacks into queued analytics events and drives the heartbeat for one play
 * session. start stores the plugin settings and params and starts the event queue. flush must come
 * after it, because it uses that queue and those params; it registers this listener, stamps the
 * session start, queues a session-init event and schedules the heartbeat. Each callback goes
 * through sendEvent, which fills in shared fields and queues the map only while a session start
 * time is set. The end callbacks stop the heartbeat and clear that time.
 */
package com.evberen.analytics.plugin.impl;

import android.content.Context;

import com.evberen.analytics.plugin.callbacks.EventListener;
import com.evberen.analytics.plugin.callbacks.PluginInfo;
import com.evberen.analytics.plugin.config.AnalyticsConfig;
import com.evberen.analytics.plugin.events.AnalyticsThreadFactory;
import com.evberen.analytics.plugin.events.EventQueueManager;
import com.evberen.analytics.plugin.utils.HeartbeatManager;
import com.evberen.analytics.plugin.utils.NetworkUtils;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each callback queues the event it is named for, once flush() has opened the session.
 */
public class EventPlaybackListener extends NoOpPlaybackListener{

    /**
     * Used only for the connection type and carrier lookups in the session-init event.
     */
    private Context context;
    /**
     * flush registers this listener on it, and events read the player name, version and state from
     * it.
     */
    private StateMachine stateMachine;

    /** HeartBeat */
    private final HeartbeatManager heartbeat = HeartbeatManager.getInstance();

    /** Active thread executor to schedule heartbeat events. */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1,
            new AnalyticsThreadFactory());

    /** The buffer. */
    private EventQueueManager eventQueue;

    /** The params. */
    private Map<String, String> params;

    /** The play session. */
    private Long playSessionStart = null;

    /** Where and how events are reported. */
    private PluginInfo pluginInfo;

    /**
     * Set to this in start and handed to the state machine in flush, so the machine's state
     * changes call back into this object.
     */
    EventListener stateListener;

    /**
     * Instantiates a new analytics playback listener.
     *
     * @param context
     *            the context
     */
    public EventPlaybackListener(Context context, StateMachine stateMachine) {
        this.context = context;
        this.stateMachine = stateMachine;
    }

    /**
     * Opens no session: on a new listener playSessionStart is still null, so events sent before
     * flush are filled in but not queued.
     */
    public EventListener<String, String> start(Map<String, String> params, PluginInfo pluginInfo) {
        // These are static calls, so the values apply beyond this one listener.
        AnalyticsConfig.setAggregationPoint(pluginInfo.getAggregationPoint());
        AnalyticsConfig.setAuthToken( pluginInfo.getAuthToken());
        eventQueue = EventQueueManager.getInstance().start();
        stateMachine.reset();
        this.params = params;
        this.pluginInfo = pluginInfo;
        this.stateListener = this;
        return this;
    }

    /**
     * The state machine is reset first, so positions and state from an earlier session do not
     * reach the session-init and timing data.
     */
    @Override
    public void flush() {
        stateMachine.reset();
        stateMachine.setListener(stateListener);
        eventQueue.start();
        Map<String, String> sessionParams = new LinkedHashMap<>();
        // Set before sendEvent so the session-init event passes the playSessionStart check and is
        // queued; this value is also the play session key on every event until an end callback
        // clears it.
        this.playSessionStart = System.currentTimeMillis();
        // A fresh copy, because sendEvent writes into the map it gets and the start params must
        // stay as they are for addProductFields.
        sessionParams.putAll(this.params);
        addDeviceFields(sessionParams);
        sendEvent(EventContextKeys.SESSION_INIT,sessionParams);
        // Built once here with -1 for position, start and end; the heartbeat task captures this
        // one map, filled at flush time.
        Map<String, String> timingParams = stateMachine.buildTimingParams(-1, -1, -1);
        addSessionFields(timingParams);
        addProductFields(timingParams);
        addVersionField(timingParams);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Anything thrown while starting the heartbeat is caught and discarded below.
                try {
                    // Checked when the task runs: if an end callback cleared the start time during
                    // the delay, no heartbeat starts.
                    if ( playSessionStart != null && !"".equals(playSessionStart)) {
                        heartbeat.start(pluginInfo, stateMachine, playSessionStart, timingParams);
                    }
                } catch (Throwable t) {
                }
            }
        };

        // Delay in seconds, and the task runs once per flush. A null interval means 120, so the
        // heartbeat starts two minutes after flush; an interval of 30 starts it after 30 seconds.
        long delay = pluginInfo.getHeartbeatInterval()==null?120:pluginInfo.getHeartbeatInterval();
        scheduler.schedule(task, delay, TimeUnit.SECONDS);
    }

    @Override
    public void onLoad(Map<String, String> params) {
        sendEvent(EventContextKeys.PLAYERLOAD,params);
    }

    @Override
    public void onAdEnd(Map<String, String> params) {
        sendEvent(EventContextKeys.ADENDEDUSER, params);
    }

    @Override
    public void onPlaybackStart(Map<String, String> params) {
        sendEvent(EventContextKeys.PLAYBACK_STARTED,params);
    }

    @Override
    public void onEndByUser(Map<String, String> params) {
        // The end event is sent before the start time is cleared, so it is still queued; later
        // callbacks are dropped until the next flush.
        sendEvent(EventContextKeys.PLAYBACK_ENDUSER,params);
        heartbeat.stop();
        playSessionStart = null;
    }

    @Override
    public void onEnd(Map<String, String> params) {
        // Same order as onEndByUser: queue the end event, then stop the heartbeat and close the
        // session.
        sendEvent(EventContextKeys.PLAYBACK_END,params);
        heartbeat.stop();
        playSessionStart = null;
    }

    @Override
    public void onBufferStart(Map<String, String> params) {
        sendEvent(EventContextKeys.BUFFER_START,params);
    }

    @Override
    public void onBufferEnd(Map<String, String> params) {
        sendEvent(EventContextKeys.BUFFER_END,params);
    }

    @Override
    public void onResume(Map<String, String> params) {
        sendEvent(EventContextKeys.PLAYBACK_RESUME,params);
    }

    @Override
    public void onPause(Map<String, String> params) {
        sendEvent(EventContextKeys.PLAYBACK_PAUSE,params);
    }

    @Override
    public void onSeek(Map<String, String> params) {
        sendEvent(EventContextKeys.SEEK,params);
    }

    /**
     * Writes into the caller's map and queues that same map. Fields added here overwrite any value
     * the caller set under those keys, such as the timestamp.
     */
    private void sendEvent(EventContextKeys eventType,Map<String, String> params){
        params.put(EventContextKeys.EVENT_TYPE.getParamKey(),eventType.getParamKey());
        addSessionFields(params);
        addVersionField(params);
        addPlayerStateField(params);
        // A type key of "1", ignoring case, restarts the counter. With the counter at 5, such an
        // event is stamped 1, while any other type is stamped 6.
        if(eventType.getParamKey().equalsIgnoreCase("1")){
            addEventCounter(params,true);
        }else {
            addEventCounter(params,false);
        }
        addProductFields(params);
        // Before flush or after an end callback, the map is filled in but not queued, and the
        // state machine gets nothing.
        if(playSessionStart!=null)
            stateMachine.handleEvent(eventQueue.addEvent(params));
    }

    /**
     * Adds the session fields.
     *
     */
    private void addSessionFields(Map<String, String> map) {
        // The play session key is added only while a session is open, but the timestamp is always
        // refreshed.
        if (this.playSessionStart != null && !"".equals(this.playSessionStart)) {
            map.put(ContextKeys.PLAY_SESSION_KEY.getParamKey(), String.valueOf(this.playSessionStart));
        }
        map.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        if (this.pluginInfo != null) {
            map.put(ContextKeys.SESSION_KEY.getParamKey(), String.valueOf(this.pluginInfo.getAuthToken()));
        }
    }

    /**
     * Adds the common fields.
     *
     */
    private void addDeviceFields(Map<String, String> map) {
        // Positional and media fields start as -1 in the session-init event.
        map.put(ContextKeys.ANALYTICS_VERSION.getParamKey(), AnalyticsConfig.apiVersion);
        map.put(ContextKeys.DEVICE_OS.getParamKey(), AnalyticsConfig.platform);
        map.put(ContextKeys.CONNECTION_TYPE.getParamKey(), NetworkUtils.getConnectionType(context));
        map.put(ContextKeys.VIDEO_LENGTH.getParamKey(), "-1");
        map.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
        map.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.PLAYER_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        map.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.CARRIER.getParamKey(), NetworkUtils.getSimOperatorName(context));
        map.put(ContextKeys.PLAYER_NAME.getParamKey(), stateMachine.getPlayerName());
        map.put(ContextKeys.PLAYER_VERSION.getParamKey(), stateMachine.getPlayerVersion());
    }

    /**
     * Adds the product fields.
     *
     */
    private void addProductFields(Map<String, String> map) {
        // Copied from the params given to start; a key missing there is written with a null value.
        map.put(ContextKeys.PRODUCT_NAME.getParamKey(), this.params.get(ContextKeys.PRODUCT_NAME.getParamKey()));
        map.put(ContextKeys.VENDOR_ID.getParamKey(), this.params.get(ContextKeys.VENDOR_ID.getParamKey()));
        map.put(ContextKeys.USER_ID.getParamKey(), this.params.get(ContextKeys.USER_ID.getParamKey()));
        map.put(ContextKeys.CONTENT_TYPE.getParamKey(), this.params.get(ContextKeys.CONTENT_TYPE.getParamKey()));
        map.put(ContextKeys.CHANNEL_ID.getParamKey(), this.params.get(ContextKeys.CHANNEL_ID.getParamKey()));
        map.put(ContextKeys.PROGRAM_ID.getParamKey(), this.params.get(ContextKeys.PROGRAM_ID.getParamKey()));
    }

    /**
     * Adds the version field.
     *
     */
    private void addVersionField(Map<String, String> map) {
        map.put(ContextKeys.ANALYTICS_VERSION.getParamKey(), AnalyticsConfig.apiVersion);
    }

    private void addPlayerStateField(Map<String, String> map) {
        // setState stores the new state before calling back, so the event reports that new state.
        map.put(ContextKeys.PLAYER_STATE.getParamKey(), stateMachine.getStateName());
    }

    /**
     * The counter lives in HeartbeatManager; incrementAndGet returns the new value, so the first
     * value after a reset is 1.
     */
    private void addEventCounter(Map<String, String> map,boolean reset) {
        if(reset){
            heartbeat.getEventCounter().set(0);
        }
        map.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(heartbeat.getEventCounter().incrementAndGet()));
    }
}
