/*
 * Runs EventQueueManager's singleton against one local HTTP server for the whole class and checks
 * the GET requests it sends. The handler records each request's method and raw query with its
 * arrival time, answers with the shared status, and then releases a permit, which await collects.
 * Before each test, reset clears the recordings and permits and restores status 200, so indexes
 * start at 0. Configuration is set before the manager is first used. The last test loads a second
 * copy of the classes so that it reads config.properties instead.
 */
package com.evberen.analytics.plugin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evberen.analytics.plugin.config.AnalyticsConfig;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Queueing and batching of EventQueueManager against a local aggregation server. */
public class EventQueueManagerTest
{
    private static final String EVT = EventContextKeys.EVENT_TYPE.getParamKey();
    private static final String POS = ContextKeys.PLAYER_POSITION.getParamKey();
    /**
     * Synchronized lists, since the handler writes on a server thread while tests read from their
     * own.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Long> arrivals = Collections.synchronizedList(new ArrayList<Long>());
    private static final Semaphore received = new Semaphore(0);
    /**
     * volatile so that a status set by a test is seen by the handler thread.
     */
    private static volatile int status;
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 takes a free port; the real one is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/aggregate", exchange -> {
            arrivals.add(System.nanoTime());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            // Length -1 sends an empty body with the status the running test chose.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            // Released after recording, so a test holding a permit finds its request already in
            // the lists.
            received.release();
        });
        server.start();
        // EventQueueManager reads the URL and token once, when it is loaded, so they are set first.
        AnalyticsConfig.setAggregationPoint("http://127.0.0.1:" + server.getAddress().getPort() + "/aggregate");
        AnalyticsConfig.setAuthToken("tok&1");
        EventQueueManager.getInstance().start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    @Before
    public void reset()
    {
        requests.clear();
        arrivals.clear();
        // Leftover permits from an earlier test would let await return before this test's requests
        // arrive.
        received.drainPermits();
        status = 200;
    }

    @Test
    public void sendsEventAsGetWithEncodedDataAndKey() throws Exception
    {
        addEvent(7);
        await(1);

        String[] request = requests.get(0).split(" ");
        assertEquals("GET", request[0]);
        // There are two parts only if the token's & arrived escaped as %26; a raw & would split
        // the query into three.
        String[] query = request[1].split("&");
        assertEquals(2, query.length);
        assertEquals("akey=tok%261", query[1]);
        String data = URLDecoder.decode(query[0].substring("data=".length()), "UTF-8");
        // The occurrence time comes first, then type and position in addEvent's insertion order.
        assertTrue(data, data.matches(EventContextKeys.EVENT_OCCURENCE_TIME.getParamKey() + "=\\d+&" + EVT + "=3&" + POS + "=7"));
    }

    @Test
    public void sendsAtMostTenEventsPerRunInOrder() throws Exception
    {
        for (int i = 0; i < 25; i++)
            addEvent(i);
        await(25);

        // Requests of one run come back to back; runs start 500 ms apart.
        int run = 1, largestRun = 1;
        for (int i = 1; i < 25; i++)
        {
            // A gap over 250 ms starts a new run; e.g. 25 events give runs of 10, 10 and 5.
            run = arrivals.get(i) - arrivals.get(i - 1) > TimeUnit.MILLISECONDS.toNanos(250) ? 1 : run + 1;
            largestRun = Math.max(largestRun, run);
            // Request i holds position i, so order is kept; the & after it stops 1 from matching
            // 12.
            assertTrue(requests.get(i).contains(POS + "%3D" + i + "&"));
        }
        assertEquals(10, largestRun);
    }

    @Test
    public void eventRefusedByServerIsDroppedAndQueueGoesOn() throws Exception
    {
        status = 503;
        addEvent(1);
        addEvent(2);
        await(2);
        status = 200;
        addEvent(3);
        await(1);

        // Exactly three requests: neither refused event was sent again.
        assertEquals(3, requests.size());
        assertTrue(requests.get(2).contains(POS + "%3D3&"));
    }

    @Test
    public void eventGoesToTheAggregationPointAndKeyNamedInConfigProperties() throws Exception
    {
        // The classes are loaded afresh by a loader of their own, which also serves config.properties.
        Path dir = Files.createTempDirectory("analytics");
        Files.write(dir.resolve("config.properties"), ("server.aggregation.point=http://127.0.0.1:" + server.getAddress().getPort()
                + "/aggregate\nagent.auth.token=file-key\n").getBytes("UTF-8"));
        URL classes = EventQueueManager.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent the classpath copy is invisible, so EventQueueManager
        // loads and initialises again from these URLs.
        ClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL(), classes}, ClassLoader.getPlatformClassLoader());
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            Class<?> manager = loader.loadClass(EventQueueManager.class.getName());
            // Reflection is needed because the new class differs from the one compiled against;
            // start's result serves as the instance, so start returns the manager.
            Object instance = manager.getMethod("start").invoke(manager.getMethod("getInstance").invoke(null));
            manager.getMethod("addEvent", Map.class).invoke(instance, Collections.singletonMap(EVT, "3"));
        }
        finally
        {
            // Restored in finally so later tests keep the usual context loader.
            Thread.currentThread().setContextClassLoader(previous);
        }
        await(1);

        assertTrue(requests.get(0), requests.get(0).endsWith("&akey=file-key"));
    }

    private static void addEvent(int position)
    {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(EVT, EventContextKeys.PLAYBACK_STARTED.getParamKey());
        params.put(POS, String.valueOf(position));
        EventQueueManager.getInstance().addEvent(params);
    }

    private static void await(int count) throws InterruptedException
    {
        // Fails after 10 s instead of hanging when fewer requests arrive.
        assertTrue(received.tryAcquire(count, 10, TimeUnit.SECONDS));
    }
}
