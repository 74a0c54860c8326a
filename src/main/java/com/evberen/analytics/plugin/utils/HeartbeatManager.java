/*
 * Sends a heartbeat to the analytics aggregation point on one background thread, first after one
 * second and then every heartbeat interval, 120 seconds when PluginInfo gives none. Each run
 * copies the player state, position, video length, bit rate, a timestamp and the next event
 * counter from the StateMachine into the caller's params map, then sends the map as one encoded
 * query string. start schedules only when no executor exists, and stop drops both the executor and
 * the counter, so a later start begins a fresh schedule that counts from 1.
 */
package com.evberen.analytics.plugin.utils;

import com.evberen.analytics.plugin.callbacks.PluginInfo;
import com.evberen.analytics.plugin.config.AnalyticsConfig;
import com.evberen.analytics.plugin.events.AnalyticsThreadFactory;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Sends periodic heartbeat events to the analytics collector.
 * This is a singleton class
 *
 */
public final class HeartbeatManager {

    private static final Logger logger = Logger.getLogger(HeartbeatManager.class.getSimpleName());
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final HeartbeatManager INSTANCE = new HeartbeatManager();
    private ScheduledExecutorService executor;
    private StateMachine stateMachine;
    private Boolean stopped = false;
    private AtomicInteger eventCounter = new AtomicInteger(0);
    private State state = State.STOPPED;

    /**
     * stop sets the counter to null, so this recreates it at zero and never returns null.
     */
    public AtomicInteger getEventCounter() {

        if (eventCounter == null) {
            eventCounter = new AtomicInteger(0);
        }
        return eventCounter;
    }

    private Boolean lastSendSucceeded = Boolean.FALSE;



    private enum State {
        RUNNING, STOPPED
    }

    private HeartbeatManager() {

    }

    public static HeartbeatManager getInstance() {
        return INSTANCE;
    }

    public void start(PluginInfo pluginInfo, StateMachine stateMachine, Long playSessionStart, Map<String, String> params) {

        stopped = false;
        // A second start before stop does nothing, so the first schedule, interval, state machine
        // and params map stay in use.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1, new AnalyticsThreadFactory());
            // Read once, so a later change in PluginInfo does not alter a running schedule.
            long heartbeatSeconds = pluginInfo.getHeartbeatInterval() == null ? 120 : pluginInfo.getHeartbeatInterval();
            this.stateMachine = stateMachine;

            if (state != State.RUNNING) {

                Runnable task = new Runnable() {

                    @Override
                    public void run() {

                        // These puts run on the executor thread and overwrite the same keys on
                        // every beat, so the caller's map keeps changing after start returns.
                        params.put(EventContextKeys.EVENT_TYPE.getParamKey(), EventContextKeys.HEART_BEAT.getParamKey());

                        params.put(ContextKeys.PLAYER_STATE.getParamKey(), HeartbeatManager.this.stateMachine.getStateName());
                        params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.getPosition()));
                        params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.getVideoLength()));
                        params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));

                        params.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.getBitRate()));


                        // After stop the counter is null, so the first beat of the next start
                        // sends 1; otherwise the count rises 1, 2, 3 over successive beats.
                        if (eventCounter != null) {

                            params.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(eventCounter.incrementAndGet()));

                        } else {
                            eventCounter = new AtomicInteger(0);
                            params.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(eventCounter.incrementAndGet()));
                        }

                        String event = HttpUtils.buildQueryString(params);

                        String encodedEvent = null;
                        try {
                            // The whole query string becomes one encoded data value, so its own &
                            // and = are escaped; the token is encoded on its own.
                            encodedEvent = URLEncoder.encode(event, "UTF-8");
                            ReadinessCheck readinessCheck = HttpUtils.sendGet(AnalyticsConfig.getAggregationPoint() + "?data=" + encodedEvent + "&akey=" + URLEncoder.encode(AnalyticsConfig.getAuthToken(), "UTF-8"));


                            // A null result counts as a failed send, the same as a check that is
                            // not ready.
                            if (readinessCheck != null && readinessCheck.isReady()) {
                                lastSendSucceeded = true;
                            } else {
                                lastSendSucceeded = false;
                            }

                        } catch (UnsupportedEncodingException e) {
                            lastSendSucceeded = false;
                        }


                    }
                };

                // At a fixed rate, an unchecked exception thrown by one run stops all later runs
                // of this task.
                executor.scheduleAtFixedRate(task, 1, heartbeatSeconds, TimeUnit.SECONDS);

            }
        }
    }

    /**
     * shutdownNow interrupts a run in progress, and clearing the field lets the next start build a
     * new executor.
     */
    public void stop() {
        if (executor != null) {

            executor.shutdownNow();
            this.executor = null;
            eventCounter=null;
        }
    }

}
