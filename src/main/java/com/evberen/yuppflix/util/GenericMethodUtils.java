/*
 * Shared helpers for the app's network and session work, reached through a lazily built shared
 * instance. fetchToken, loadMovieFilters, loadTvShowFilters and loadLocationInfo each send one
 * request through RequestManager, and a matching callback parses the JSON reply into
 * AppPreferences. startPaymentStatusPolling repeats a transaction-status request on a Handler
 * until paymentStatusListener sees a final status or a 90-second budget runs out. A
 * session-expired response code, checked by the token and payment callbacks, opens a dialog that
 * clears the stored login, fetches a new token and opens sign-in. The polling state and the static
 * appContext are shared by every caller of the instance.
 */
package com.evberen.yuppflix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericMethodUtils implements ResponseCallback {

    /**
     * Log tag used by onResult.
     */
    private static final String TAG = GenericMethodUtils.class.getSimpleName();
    /**
     * Lazily created shared instance, built on the first getInstance call and returned unchanged
     * after that.
     */
    private static GenericMethodUtils instance;
    /**
     * Static, so each construction replaces the context used by all callbacks, including ones from
     * earlier instances.
     */
    private static Context appContext;
    /**
     * Points at this object so fetchToken can fall back to it as the response listener.
     */
    private GenericMethodUtils self;
    /**
     * Read once at construction; the filter listeners and polling use this copy instead of looking
     * the preferences up again.
     */
    private AppPreferences preferences;
    /**
     * Caller's listener for payment results; set only when startPaymentStatusPolling gets a
     * non-null listener and never cleared afterwards.
     */
    private ResponseCallback externalListener;
    /**
     * True once a final payment status (0 or 1) has been seen; the poll loop stops on its next
     * tick and then resets it to false.
     */
    public boolean paymentDone = false;
    /**
     * Total polling budget. With a 10-second step it allows nine requests before the time-out
     * branch runs.
     */
    private long pollTimeoutMs = 90000;
    /**
     * Time charged so far to the current poll run; it grows by 10000 for each request sent.
     */
    private long pollElapsedMs = 0;


    public GenericMethodUtils(Context context) {
        appContext = context;
        self = this;
        preferences = AppPreferences.getInstance(appContext);
    }

    /**
     * Not synchronized. Calls after the first ignore the context argument and return the instance
     * that already exists.
     */
    public static GenericMethodUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GenericMethodUtils(context);
        }
        return instance;
    }

    /**
     * Returns the current time in epoch milliseconds by setting a Calendar to a new Date and
     * reading it back.
     */
    public static long getCurrentTimeMillis() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = new Date();
        new SimpleDateFormat("yyyy-MM-ddHH:mm:ss ").format(currentLocalTime);
        cal.setTime(currentLocalTime);
        return cal.getTimeInMillis();
    }

    /**
     * A connected Wi-Fi network takes precedence over the telephony network type. Only when Wi-Fi
     * is down is the raw telephony code sorted into "2G", "3G" or "4G", and any unlisted code
     * gives "Unknown".
     */
    public static final String getNetworkType(Context context) {
        String type;
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = mWiFi.isConnected();
        int network = mTelephonyManager.getNetworkType();
        if (isConnected) {
            Logger.log("wifi", "wifi" + mWiFi);
            type = "WIFI";
        } else {
            switch (network) {

                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    Logger.log("2G", "2G" + network);
                    type = "2G";
                    break;
                case 13:
                    Logger.log("4G", "4G" + network);
                    type = "4G";
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    Logger.log("3G", "3G" + network);
                    type = "3G";
                    break;
                default:
                    Logger.log("Unknown", "Unknown" + network);
                    type = "Unknown";
                    break;
            }
        }
        return type;
    }

    /**
     * Posts the device id, API version, a fixed source and a DRM flag to the token endpoint. A
     * null listener falls back to this object's onResult, which stores the session and country
     * fields.
     */
    public void fetchToken(Context mContext, ResponseCallback listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("box_id", AppPreferences.getInstance(mContext).getAndroidId());
        params.put("device_type", com.evberen.base.common.AppUtils.getApiVersion());
        params.put("source", "streamapp");
        params.put("hasDrm", "1");
        if (listener == null) {
            listener = self;
        }
        new RequestManager(mContext, listener).requestPost(params, "https://api.streaming.example/auth/api/v1/get/token");
    }

    /**
     * Handles the token reply when fetchToken was given no listener of its own.
     */
    @Override
    public void onResult(String jsonResponse, int code) {

        Logger.log(TAG, "getTokenResponseListener in genericMethodUtils");

        // The session-expired code is compared before the body is looked at, so such a reply never
        // updates the stored session.
        if (code == appContext.getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            getInstance(appContext).showSessionExpiredDialog(appContext, null);
        } else if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("-1")) {
            // sessionId, country and countryCode are each optional, so a missing key keeps its
            // stored value. A parse error is printed and ends the handling without rethrowing.
            try {
                JSONObject json = new JSONObject(jsonResponse);
                if (json.has("sessionId")) {
                    AppPreferences.getInstance(appContext).setSessionId(json.getString("sessionId"));
                }
                if (json.has("country")) {
                    AppPreferences.getInstance(appContext).setCountry(json.getString("country"));
                }
                if (json.has("countryCode")) {
                    AppPreferences.getInstance(appContext).setCountryCode(json.getString("countryCode"));
                    // Marks the operator country from the same code that was just stored.
                    AppUtils.markOperatorCountry(json.getString("countryCode"), appContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null msg uses the built-in expiry text. The dialog has only one labelled button, the OK
     * text in the left slot, and the right-click handler does nothing.
     */
    public void showSessionExpiredDialog(final Context mContext, String msg) {
        DialogHelper.show(mContext, "Session Expired",
                msg == null ? "Your session has been Expired.Please login again to enjoy uninterrupted services" : msg,
                null, mContext.getResources().getString(R.string.okbutton),
                new DialogHelper.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        // Clears the stored login before the new token is requested and the
                        // sign-in screen opens. fetchToken gets a null listener, so this object's
                        // onResult stores the new session.
                        AppPreferences.getInstance(mContext).setUserName("");
                        AppPreferences.getInstance(mContext).setSessionId("");
                        AppPreferences.getInstance(appContext).setUserId("");
                        fetchToken(mContext, null);
                        Navigator.getInstance(mContext).openContent(Type.nav_signin.toString());
                    }

                    @Override
                    public void onRightClick() {
                    }
                });
    }

    // Polls the transaction status every 10 seconds until a final status arrives or the timeout is reached.
    public void startPaymentStatusPolling(final Context context, ResponseCallback listener) {

        // A caller's listener gets the raw poll results directly and paymentStatusListener is
        // skipped, so polling then stops early only if the public paymentDone is set somewhere
        // else. With a null listener, an externalListener from an earlier call still gets
        // forwarded results.
        if (listener != null) {
            externalListener = listener;
        } else {
            listener = paymentStatusListener;
        }

        // Resets the budget for this run. A second run started while one is active shares and
        // resets the same counter.
        pollElapsedMs = 0;

        // The no-argument Handler runs the runnable on the calling thread's Looper, so this method
        // must be called from a thread that has one.
        final Handler handler = new Handler();
        final ResponseCallback pollCallback = listener;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Requests are asynchronous, so a final status only takes effect on the next tick.
                // Ticks run at 1, 11, ..., 81 seconds and send requests while the elapsed time is
                // 0 to 80000. At 91 seconds the elapsed time is 90000, which fails the check and
                // leads to the time-out.
                if (!paymentDone && pollElapsedMs < pollTimeoutMs) {
                    new RequestManager(appContext, pollCallback).requestGet("https://api.streaming.example/media/app/api/v1/payment/transaction/status?transaction_id="
                            + preferences.getTransactionId());
                    pollElapsedMs += 10000;
                    handler.postDelayed(this, 10000);
                } else {
                    // Reached either when paymentDone was set by a final status or when the budget
                    // ran out. The flag is cleared, so the next polling run polls again.
                    paymentDone = false;
                    handler.removeCallbacks(this);

                    // A run ended by a final status skips this block. The time-out shows the
                    // unsuccessful-payment toast and passes "-2" with code -1 to the poll
                    // callback.
                    if (pollElapsedMs >= pollTimeoutMs) {
                        if (appContext != null) {
                            Toast.makeText(appContext, appContext.getResources()
                                            .getString(R.string.card_payment_unsuccessful),
                                    Toast.LENGTH_LONG).show();
                        }
                        pollCallback.onResult("-2", -1);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Default poll callback. It reads the final payment status and sets paymentDone, which stops
     * the loop.
     */
    private ResponseCallback paymentStatusListener = new ResponseCallback() {
        @Override
        public void onResult(String jsonResponse, int code) {

            if (code == appContext.getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                getInstance(appContext).showSessionExpiredDialog(appContext, null);
            } else if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("-1") && !jsonResponse.equals("-2")) {
                try {
                    JSONObject json = new JSONObject(jsonResponse);
                    if (json.has("status")) {
                        // The inner response status is read only when the outer status is 1. Any
                        // other outer value only logs the message.
                        if (json.getInt("status") == 1) {
                            JSONObject response = json.getJSONObject("response");
                            switch (response.getInt("status")) {
                                // Status 0 is treated as a final failure. It ends polling, shows
                                // the server message if it is not blank, or the generic failed
                                // text otherwise, and forwards the raw reply.
                                case 0: {
                                    paymentDone = true;
                                    if (response.has("message") && response.getString("message").trim().length() > 0) {
                                        Toast.makeText(appContext, response.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(appContext, appContext.getResources().getString(R.string.card_payment_failed),
                                                Toast.LENGTH_LONG).show();
                                    }

                                    if (externalListener != null) {
                                        externalListener.onResult(jsonResponse, code);
                                    }
                                    break;
                                }

                                // Status 1 is a final success. It is handled the same way as
                                // status 0 but shows the success text.
                                case 1: {
                                    paymentDone = true;
                                    if (response.has("message") && response.getString("message").trim().length() > 0) {
                                        Toast.makeText(appContext, response.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(appContext, appContext.getResources().getString(R.string.card_payment_success),
                                                Toast.LENGTH_LONG).show();
                                    }

                                    if (externalListener != null) {
                                        externalListener.onResult(jsonResponse, code);
                                    }
                                    break;
                                }

                                // Status 2 means the payment is still in progress. It shows a
                                // toast but does not set paymentDone or notify externalListener,
                                // so polling goes on. Other status values do nothing.
                                case 2: {
                                    if (response.has("message") && response.getString("message").trim().length() > 0) {
                                        Toast.makeText(appContext, response.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(appContext, appContext.getResources().getString(R.string.card_payment_inprocess),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                }
                            }
                        }
                        if (json.has("message")) {
                            Logger.log("transaction status message", json.getString("message"));
                        }
                    }
                    if (json.has("startTime")) {

                    }

                } catch (Exception e) {
                    // A malformed body or a missing "response" object is only printed. Polling is
                    // not stopped, so the next tick asks again.
                    e.printStackTrace();
                }
            } else {
                // A null or "-1" body, or the "-2" time-out, is forwarded unchanged to
                // externalListener, if one was set.
                if (externalListener != null) {
                    externalListener.onResult(jsonResponse, code);
                }
            }
        }
    };

    /**
     * Uses the preferred language read from the cached preferences when the request is sent.
     */
    public void loadMovieFilters(Context context) {
        new RequestManager(context, movieFiltersListener).requestGet("https://api.streaming.example/media/app/api/v1/movies/filters/list?lang="
                + preferences.getPreferredLanguage());
    }

    private ResponseCallback movieFiltersListener = new ResponseCallback() {
        @Override
        public void onResult(String response, int code) {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("filters")) {
                        JSONArray filtersArray = json.getJSONArray("filters");
                        // Each entry's code chooses the preference slot for its items; an unknown
                        // or missing code (optString gives "") is skipped, and a later entry with
                        // the same code overwrites an earlier one.
                        for (int i = 0; i < filtersArray.length(); i++) {
                            JSONObject filterObj = filtersArray.getJSONObject(i);
                            String filterCode = filterObj.optString("code");
                            // getString throws when "items" is missing, which aborts the loop and
                            // leaves the remaining entries unstored.
                            String items = filterObj.getString("items");

                            if (filterCode.equalsIgnoreCase("sort")) {
                                preferences.setMoviesSortFilterArray(items);
                            }
                            else if (filterCode.equalsIgnoreCase("sections")) {
                                preferences.setMoviesCategoryFilterArray(items);
                            }
                            else if (filterCode.equalsIgnoreCase("genre")) {
                                preferences.setMoviesGenreFilterArray(items);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Works like loadMovieFilters but with the TV-show endpoint and listener.
     */
    public void loadTvShowFilters(Context context) {
        new RequestManager(context, tvShowFiltersListener).requestGet("https://api.streaming.example/media/app/api/v1/tvshows/filters/list?lang="
                + preferences.getPreferredLanguage());
    }

    /**
     * Has the same parsing rules as movieFiltersListener but writes the TV-show preference slots.
     */
    private ResponseCallback tvShowFiltersListener = new ResponseCallback() {
        @Override
        public void onResult(String response, int code) {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("filters")) {
                        JSONArray filtersArray = json.getJSONArray("filters");
                        for (int i = 0; i < filtersArray.length(); i++) {
                            JSONObject filterObj = filtersArray.getJSONObject(i);
                            String filterCode = filterObj.optString("code");
                            String items = filterObj.getString("items");

                            if (filterCode.equalsIgnoreCase("sort")) {
                                preferences.setTvShowsSortFilterArray(items);
                            }
                            else if (filterCode.equalsIgnoreCase("sections")) {
                                preferences.setTvShowsCategoryFilterArray(items);
                            }
                            else if (filterCode.equalsIgnoreCase("genre")) {
                                preferences.setTvShowsGenreFilterArray(items);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void loadLocationInfo(Context context) {
        // Has no query parameters; the reply is stored by locationInfoListener.
        new RequestManager(context, locationInfoListener).requestGet("https://location.cdn.example/auth/v1/serviceinfo");
    }

    public ResponseCallback locationInfoListener = new ResponseCallback() {
        @Override
        public void onResult(String jsonResponse, int code) {
            if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("-1")) {
                try {
                    // Every key is optional, and a missing one stores "" over any earlier value. A
                    // getString failure partway through leaves the fields written before it
                    // updated and the later ones unchanged.
                    JSONObject obj = new JSONObject(jsonResponse);
                    if (obj != null) {
                        // Scheme prefixes differ: the social and collector hosts get http and the
                        // live host gets https.
                        AppPreferences.getInstance(appContext).setSocialIp(obj.has("social_api") ? "http://" + obj.getString("social_api") : "");
                        AppPreferences.getInstance(appContext).setLiveIp(obj.has("live_api") ? "https://" + obj.getString("live_api") : "");
                        // vendor_id is stored twice, with a "vtenantId=" prefix and bare.
                        AppPreferences.getInstance(appContext).setVendorId(obj.has("vendor_id") ? "vtenantId=" + obj.getString("vendor_id") : "");
                        AppPreferences.getInstance(appContext).setVendorIdCode(obj.has("vendor_id") ? obj.getString("vendor_id") : "");
                        AppPreferences.getInstance(appContext).setCollectorApi(obj.has("collector_api") ? "http://" + obj.getString("collector_api") + "/analytics/v1/aggregation/aggregate" : "");
                        AppPreferences.getInstance(appContext).setCountryCode(obj.has("country_code") ? obj.getString("country_code") : "");
                        // An absent country_code leaves the operator-country mark as it was.
                        if (obj.has("country_code"))
                            AppUtils.markOperatorCountry(obj.getString("country_code"), appContext);
                        AppPreferences.getInstance(appContext).setCountry(obj.has("country_name") ? obj.getString("country_name") : "");
                        Logger.log("country_name", "country_name" + AppPreferences.getInstance(appContext).getCountry());
                        AppPreferences.getInstance(appContext).setRegion(obj.has("region") ? obj.getString("region") : "");
                        AppPreferences.getInstance(appContext).setCity(obj.has("city") ? obj.getString("city") : "");
                        AppPreferences.getInstance(appContext).setLatitude(obj.has("lat") ? obj.getString("lat") : "");
                        AppPreferences.getInstance(appContext).setLongitude(obj.has("lon") ? obj.getString("lon") : "");
                        AppPreferences.getInstance(appContext).setLanguages(obj.has("languages") ? obj.getString("languages") : "");
                        AppPreferences.getInstance(appContext).setAuthKey(obj.has("auth_key") ? obj.getString("auth_key") : "");
                        AppPreferences.getInstance(appContext).setHeartBeatRate(obj.has("hb_rate") ? obj.getString("hb_rate") : "");
                        AppPreferences.getInstance(appContext).setTrueIp(obj.has("true_ip") ? obj.getString("true_ip") : "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
