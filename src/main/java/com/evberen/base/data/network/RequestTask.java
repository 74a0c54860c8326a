/*
 * One HTTP request run as an AsyncTask. The constructor decides the method: GET by default, or
 * POST with either form params or a JSON body. doInBackground checks connectivity and calls
 * ApiClient with the session id and Android id from AppPreferences, recording the body and status
 * code. onPostExecute then passes both to the callback on the main thread. Failures report the
 * body as "-1", with status -1 or 408 when offline. A shared static flag limits the no-network
 * toast to one per 1.5 s across every task.
 */
package com.evberen.base.data.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.evberen.base.R;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

class RequestTask extends AsyncTask {

    private String tag = "GetAsyncTask";
    private String method = "get";
    private String url = "";
    private boolean active = true;
    /**
     * Stays -1 unless a response is actually read; it is set to 408 when the device is offline.
     */
    private int statusCode = -1;
    private ResponseCallback callback;
    /**
     * Static, so the toast cooldown is shared by every task in the process, not kept per request.
     */
    private static boolean toastEnabled = true;

    private HashMap<String, String> params;
    private JSONObject jsonParams;
    private AppPreferences preferences;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast assumes execute was given String arguments, as RequestManager always passes a
        // one-element String array.
        return requestInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public RequestTask(Context context, ResponseCallback callback) {
        this.callback = callback;
        this.context = context;
        preferences = AppPreferences.getInstance(context);
    }

    public RequestTask(Context context, ResponseCallback callback, HashMap<String, String> params) {
        this.callback = callback;
        this.context = context;
        this.method = "post";
        this.params = params;
        preferences = AppPreferences.getInstance(context);
    }

    /**
     * When a JSON body is set, it takes priority over form params in requestInBackground.
     */
    public RequestTask(Context context, ResponseCallback callback, JSONObject jsonParams) {
        this.callback = callback;
        this.context = context;
        this.method = "post";
        this.jsonParams = jsonParams;
        preferences = AppPreferences.getInstance(context);
    }

    protected String requestInBackground(String... params) {
        // "-1" is the failure marker returned whenever no body can be read.
        String responseString = "-1";

        if (!AppUtils.isNetworkAvailable(context)) {
            // When offline, no request is made: the status becomes 408 and the body stays "-1",
            // which later triggers the toast.
            statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } else {
            url = params[0];
            Logger.debug(tag, " do in background");
            if (method.equalsIgnoreCase("get")) {
                Response response = ApiClient.getInstance().get(url, preferences.getSessionId(), preferences.getAndroidId());
                Logger.debug(tag, " do in background got get response");
                try {
                    // If ApiClient.get returned null, response.body() throws here and the generic
                    // catch absorbs it, so the task returns "-1" with status -1.
                    responseString = response.body().string();
                    statusCode = response.code();
                } catch (final IOException ignored) {
                    ignored.printStackTrace();
                } catch (final Exception ignored) {
                    ignored.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("post")) {
                try {
                    Response response = null;
                    // JSON takes precedence; the form-map post is used only when no JSONObject was
                    // supplied.
                    if (jsonParams != null)
                        response = ApiClient.getInstance().postJson(url, jsonParams, preferences.getSessionId(), preferences.getAndroidId());
                    else
                        response = ApiClient.getInstance().post(url, this.params, preferences.getSessionId(), preferences.getAndroidId());
                    try {
                        responseString = response.body().string();
                        statusCode = response.code();
                    }catch (final IOException ignored) {
                        ignored.printStackTrace();
                    } catch (final Exception ignored) {
                        ignored.printStackTrace();
                    }
                    Logger.debug(tag, " request map for post request" + this.params);
                } catch (final IOException ignored) {
                    ignored.printStackTrace();
                }
            } else {
                responseString = null;
            }
            Logger.debug(tag, " responsestring" + responseString);
        }

        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void deliverResult(String response) {
        // Runs on the main thread. When the context is non-null, it must be an Activity, because
        // the check below casts it.
        super.onPostExecute(response);

        Logger.debug(tag, "response - " + response);

        // Check if context is available and not finishing
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            // Handle timeout toast
            if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT && toastEnabled) {
                // Shown only while the cooldown flag is set, then cleared so that parallel offline
                // failures produce a single toast.
                Toast.makeText(context, context.getResources().getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                toastEnabled = false;
                // Re-enable the toast after a delay
                resetToastCooldown();
            }

            // Deliver result to callback
            if (callback != null && response != null) {
                // response can be null only on the branch for an unknown method; the get and post
                // paths always return at least "-1".
                callback.onResult(response, statusCode);
            } else if (callback != null) {
                callback.onResult("-1", -1);
            }
        } else if (callback != null && !(callback instanceof Activity)) {
            // Context gone or finishing: deliver only to callbacks that are not activities
            if (response != null) {
                // With the activity finishing or destroyed, results still reach callbacks that are
                // not activities, while an Activity callback gets nothing.
                callback.onResult(response, statusCode);
            } else {
                callback.onResult("-1", -1);
            }
        }
    }

    // Helper method to reset toastEnabled after a delay
    private void resetToastCooldown() {
        // Runs on the main thread because deliverResult does, so the Handler binds to the main
        // looper; 1500 ms later the toast is allowed again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toastEnabled = true;
            }
        }, 1500);
    }
}
