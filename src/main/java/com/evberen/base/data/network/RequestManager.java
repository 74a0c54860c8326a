/*
 * Front end that starts at most one RequestTask at a time for a given context and callback. Each
 * request method first cancels the task that is still running, so only the newest request of this
 * manager can deliver a result. Tasks run on AsyncTask's shared thread pool.
 */
package com.evberen.base.data.network;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Public apis to make async http requests
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();
    private Context context;
    private ResponseCallback callback;
    private RequestTask task;

    public RequestManager(final Context context, final ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Cancels the pending task first, so a quick second call replaces the first request's result
     * rather than adding to it.
     */
    public void requestGet(String requestUrl) {
        cancelTask();
        task = new RequestTask(context, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{requestUrl});
    }

    public void requestPost(HashMap<String, String> params, String requestUrl) {
        cancelTask();
        task = new RequestTask(context, callback, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{requestUrl});
    }

    public void requestJson(JSONObject params, String requestUrl) {
        cancelTask();
        task = new RequestTask(context, callback, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{requestUrl});
    }

    /**
     * cancel(true) interrupts the worker thread, and AsyncTask then routes completion to
     * onCancelled rather than onPostExecute, so the callback does not fire for a cancelled task.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

}
