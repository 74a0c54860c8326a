/*
 * Singleton that queues analytics events and sends them from one background thread. addEvent wraps
 * a parameter map in an Event and offers it to an unbounded queue; after start(), a task every 500
 * ms polls up to 10 events, turns each into a query string and sends it by POST or GET to the
 * aggregation point with the auth token. start() must run before addEvent, because the queue is
 * only created there.
 */
package com.evberen.analytics.plugin.events;

import com.evberen.analytics.plugin.config.AnalyticsConfig;
import com.evberen.analytics.plugin.utils.HttpUtils;
import com.evberen.analytics.plugin.utils.ReadinessCheck;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public final class EventQueueManager
{
    private static final Logger LOG = Logger.getLogger(EventQueueManager.class.getSimpleName());
    /**
     * Built during class initialization, so serverUrl and authToken below keep the AnalyticsConfig
     * values of that moment; later setter calls do not reach them.
     */
    private static final EventQueueManager INSTANCE = new EventQueueManager();
    
    private BlockingQueue<Event> queue;
    private ScheduledExecutorService executor;

    private final String serverUrl = AnalyticsConfig.getAggregationPoint();

    private final AtomicInteger startCount = new AtomicInteger(0);

    private final String authToken = AnalyticsConfig.getAuthToken();
    private Map<String, ReadinessCheck> sentEvents = new LinkedHashMap<String, ReadinessCheck>();

    /**
     * Guards start(): a second call while RUNNING keeps the existing queue and executor instead of
     * creating new ones.
     */
    private State state = State.STOPPED;

    private enum State
    {
        RUNNING, STOPPED;
    }

    private EventQueueManager()
    {
    }

    public EventQueueManager start() {
        if (this.state != State.RUNNING)
        {
            queue = new LinkedBlockingQueue<>();
            // A single thread means events are sent one at a time in queue order.
            executor = Executors.newScheduledThreadPool(1, new AnalyticsThreadFactory());
            executor.scheduleAtFixedRate(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String data;
                        Event event;
                        // At most 10 events per 500 ms run, so 25 queued events take three runs
                        // (10, 10, 5), roughly 1.5 seconds; the loop also stops early once poll
                        // returns null.
                        for (int counter = 0; counter < 10 && (event = pollEvent()) != null; counter++)
                        {
                            data = HttpUtils.buildQueryString(event.getParams());
                            ReadinessCheck readinessCheck = sendEvent(event, data);
                            // Only a non-null, ready result for an event with a non-empty id is
                            // recorded in sentEvents, keyed by that id.
                            if (readinessCheck != null && readinessCheck.isReady())
                            {
                                if (event.getId() != null && !"".equals(event.getId()))
                                    sentEvents.put(event.getId(), readinessCheck);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // Failures are ignored; the scheduled task keeps running
                    }
                }
            }, 500, 500, TimeUnit.MILLISECONDS);

            startCount.incrementAndGet();
            this.state = State.RUNNING;
        }
        return this;
    }

    private ReadinessCheck sendEvent(Event event, String data)
    {
        ReadinessCheck readinessCheck = null;

        try
        {
            // Only the exact string POST selects the form post; a missing or different method
            // falls back to GET.
            if (AnalyticsConfig.getHttpDefaultMethod() != null && "POST".equals(AnalyticsConfig.getHttpDefaultMethod()))
            {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("data", data);
                postParams.put("akey", authToken);
                
                readinessCheck = HttpUtils.post(serverUrl, postParams);
            }
            else
            {
                // Both values are URL-encoded; any exception here or during the send, including
                // encoding a null token, is caught and the method returns null.
                String urlToCall = String.format("data=%s&akey=%s", URLEncoder.encode(data, "UTF-8"),
                        URLEncoder.encode(authToken, "UTF-8"));
                
                String fullUrl = serverUrl + "?" + urlToCall;
                readinessCheck = HttpUtils.sendGet(fullUrl);
            }
        }
        catch (Throwable t)
        {
            // A failed send yields no result
        }
        
        return readinessCheck;
    }

    public static final EventQueueManager getInstance()
    {
        return INSTANCE;
    }

    public Event addEvent(Map<String, String> params)
    {
        Event event = Event.create(params, null);
        queueEvent(event);
        return event;
    }

    private void queueEvent(Event event)
    {
        // offer on an unbounded LinkedBlockingQueue neither blocks nor drops; before start() the
        // queue is null and this throws NullPointerException.
        queue.offer(event);
    }

    private Event pollEvent()
    {
        return this.queue.poll();
    }
}
