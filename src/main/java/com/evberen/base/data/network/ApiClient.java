/*
 * Synchronous HTTP helper built on OkHttp, plus small Gson parsing utilities. Each request builds
 * a fresh client and attaches session and box identifier headers. The call then blocks on
 * execute(), so callers must run it off the main thread, as RequestTask does in doInBackground.
 * get and post turn an IOException into a null Response, while postJson lets it propagate to the
 * caller. The parse methods convert each JSON node to a string and hand it to a new Gson instance.
 */
package com.evberen.base.data.network;

import com.google.gson.Gson;
import com.evberen.base.common.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and reused afterwards; the instance holds no
     * request state.
     */
    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    /**
     * Parses each element independently, so one bad entry does not abort the rest. A malformed
     * entry, or a non-object element that makes getJSONObject throw, is simply skipped. For
     * example, a three-element array with a broken middle entry yields a list of two. The returned
     * list is raw-typed even though it only ever holds T.
     */
    public <T> ArrayList parseList(JSONArray jsonArray, final Class<T> clazz) {
        ArrayList<T> arrayList = new ArrayList<>();
        arrayList.clear();
        Gson gson = new Gson();
        final int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            try {
                T result = gson.fromJson(jsonArray.getJSONObject(i).toString(), clazz);
                arrayList.add(result);
            } catch (final Exception ignored) {
                // Entries that fail to parse are skipped
            }
        }
        return arrayList;
    }

    /**
     * Returns null when Gson fails, so callers must null-check and cast the Object result to T.
     */
    public <T> Object parseObject(JSONObject object, final Class<T> clazz) {
        Object result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(object.toString(), clazz);
        } catch (final Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    public Response get(String url, String sid, String boxId) {
        Logger.debug(TAG, "Request URL " + url);
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(buildHeaders(sid, boxId))
                .build();
        Response response = null;
        try {
            // On IOException the method returns null, and the caller must treat that as a failed
            // request.
            response = client.newCall(request).execute();
        } catch (final IOException ignored) {

        }
        return response;
    }

    public Response post(String url, HashMap<String, String> params, String sid, String boxId) {
        Logger.debug(TAG, "Request URL" + url);
        OkHttpClient client = createClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // A null map sends an empty form body instead of failing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .headers(buildHeaders(sid, boxId))
                .url(url)
                .build();
        Logger.debug("TAG", "Request URL " + request.toString());
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (final IOException ignored) {
            ignored.printStackTrace();
        }
        return response;
    }

    /**
     * Unlike get and post, a network failure here throws IOException to the caller. A null params
     * object is sent as the literal text "null", because of String.valueOf.
     */
    public Response postJson(String url, JSONObject params, String sid, String boxId) throws IOException {
        Logger.debug(TAG, "Request URL" + url);
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = createClient();
        RequestBody body = RequestBody.create(JSON, String.valueOf(params));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(buildHeaders(sid, boxId))
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Builds alternating name and value pairs by joining with commas and splitting. For example,
     * sid "abc" and boxId "b1" give session-id: abc and box-id: b1. Neither value may contain a
     * comma: a comma shifts the pairs, and Headers.of rejects an odd count. A null value is sent
     * as the text "null".
     */
    private Headers buildHeaders(String sid, String boxId) {
        Logger.debug(TAG, "BID " + boxId);
        return Headers.of(("session-id" + "," + sid + "," + "box-id" + "," + boxId).split(","));
    }

    /**
     * A new client per request means no connection pool or cache is shared between calls.
     */
    private static OkHttpClient createClient() {
        // Default builder keeps the platform's certificate and hostname checks
        final OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        return client.build();
    }
}
