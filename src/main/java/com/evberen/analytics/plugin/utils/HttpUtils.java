/*
 * Sends form-encoded POSTs and bare GETs over HttpURLConnection and turns the reply status into a
 * ReadinessCheck. post builds its body with buildQueryString, and both public senders go through
 * send. send opens the connection, writes any body, reads the status and always disconnects in its
 * finally block. The response body is never read, so only the status code is kept after the call.
 */
package com.evberen.analytics.plugin.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection calls to the analytics collector. A reply is ready when its status is
 * 2xx; a call that fails to connect yields null.
 */
public final class HttpUtils {

    /**
     * Ten seconds, applied separately to connecting and to waiting for the reply.
     */
    private static final int TIMEOUT_MS = 10000;

    private HttpUtils() {
    }

    /**
     * Joins the map as key=value pairs with '&', each part URL-encoded; a null value is sent empty.
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes only between pairs, so {a=1, b=2} gives a=1&b=2 with no
                // trailing '&', and an empty map gives an empty string.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public static ReadinessCheck sendGet(String url) {
        return send(url, "GET", null);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body.
     */
    public static ReadinessCheck post(String url, Map<String, String> params) {
        return send(url, "POST", buildQueryString(params));
    }

    private static ReadinessCheck send(String url, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null body, which is what the GET path passes, skips output entirely, so no
            // Content-Type header is sent.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the code sends the request and waits for the reply. The code is copied into
            // a local before disconnect so that the returned check never touches the closed
            // connection.
            final int status = connection.getResponseCode();
            return new ReadinessCheck() {
                @Override
                public boolean isReady() {
                    // Any status outside 200 to 299, such as 404 or 500, still gives a non-null
                    // check that reports not ready.
                    return status >= 200 && status < 300;
                }
            };
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
