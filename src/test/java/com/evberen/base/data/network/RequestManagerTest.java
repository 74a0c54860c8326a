/*
 * Calls RequestManager.requestGet against a local HTTP server that replies with its session-id and
 * box-id headers joined as "session|box", and checks what the callback gets. request resets body
 * and starts the call. It then sleeps 20 ms and idles the main looper each round until body is
 * set, for at most 500 rounds, about 10 s. The callback records the response, the code and whether
 * it ran on the main looper.
 */
package com.evberen.base.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.evberen.base.R;
import com.evberen.base.common.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    private Activity activity;
    private String body;
    private int code;
    private boolean onMainThread;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back when the URLs are built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = (exchange.getRequestHeaders().getFirst("session-id") + "|"
                    + exchange.getRequestHeaders().getFirst("box-id")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getDeliversBodyOnMainThreadWithSessionHeaders() throws Exception {
        // The session id comes from AppPreferences and the box id from ANDROID_ID, as the echoed
        // "S1|box-7" shows.
        AppPreferences.getInstance(activity).setSessionId("S1");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "box-7");

        request("http://127.0.0.1:" + server.getAddress().getPort() + "/media/list");

        assertEquals("S1|box-7", body);
        assertEquals(200, code);
        assertTrue(onMainThread);
    }

    @Test
    public void failedCallAndMissingNetworkGiveTheirCodes() throws Exception {
        int closedPort;
        // A port that was bound and then released has no listener, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        request("http://127.0.0.1:" + closedPort + "/media/list");
        // A failed call yields response "-1" with code -1.
        assertEquals("-1", body);
        assertEquals(-1, code);

        // Without an active network the code is 408 instead, along with the no-network toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request("http://127.0.0.1:" + server.getAddress().getPort() + "/media/list");
        assertEquals("-1", body);
        assertEquals(408, code);
        assertEquals(activity.getString(R.string.no_network_message), ShadowToast.getTextOfLatestToast());
    }

    private void request(String url) throws InterruptedException {
        // Cleared because the wait loop ends at the first non-null body; an old value would end it
        // at once.
        body = null;
        new RequestManager(activity, (response, errorCode) -> {
            body = response;
            code = errorCode;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }).requestGet(url);
        for (int i = 0; i < 500 && body == null; i++) {
            Thread.sleep(20);
            // Idling runs what was posted to the main looper, where the callback is delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
