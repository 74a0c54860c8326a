/*
 * Runs the app's startup sequence behind a splash screen. It checks the client version, restores
 * or obtains a session and loads the user profile. When needed, it asks a header-info endpoint for
 * the phone number and operator and uses them to log in or sign up. It then fetches static
 * catalogue content and opens the next screen. Each network step is a RequestManager bound to its
 * own ResponseCallback, and each callback starts the next step, so control moves as a chain of
 * asynchronous responses that write into AppPreferences; openNextScreen navigates once the counted
 * responses reach four.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsee.Appsee;
import com.localytics.android.Localytics;
import com.uxcam.UXCam;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseCallback itself so that the user-info response from userInfoLoader arrives in
 * the onResult method near the end of the class, while every other request is routed to a
 * dedicated listener field.
 */
public class SplashScreenActivity extends Activity implements ResponseCallback {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Each loader is constructed with exactly one listener, so which callback handles a response
     * depends only on which loader sent the request.
     */
    private RequestManager tokenLoader;
    private RequestManager moviesFilterLoader;
    private RequestManager tvShowFilterLoader;
    private RequestManager introLoader;
    private AppPreferences preferences;
    private RequestManager countriesLoader;
    private RequestManager msisdnAuthLoader;
    private RequestManager headerInfoLoader;
    private RequestManager loginLoader, signupLoader;
    private RequestManager userInfoLoader;

    private RequestManager secondaryLoader;
    private RequestManager versionLoader;
    /**
     * Counts finished startup steps: the session step, user info, countries and intro (or its
     * skip), plus the filter listeners whenever they fire; openNextScreen compares it against four
     * and the retry button resets it to zero.
     */
    private int responseCount = 0;
    /**
     * Filled by the header-info response and read later by the login and signup listeners, so they
     * must stay set across those asynchronous callbacks.
     */
    private String msisdn, authToken, timestamp;
    private Intent nextIntent;
    private Context appContext;
    /**
     * Guards openNextScreen so that responses arriving after the threshold is reached cannot start
     * a second activity.
     */
    private boolean navigated = false;
    private Button retryButton;
    private ProgressBar progressBar;

    /**
     * Holds the deep link or the "launchurl" extra captured in onCreate; openNextScreen reads it
     * to decide whether to open a details page directly.
     */
    private String launchUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is launched into a task that already has a root, it finishes at once
        // instead of running the whole startup chain again over the existing screens.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash_screen);

        UXCam.startWithKey(getResources().getString(R.string.uxcam_key));
        Appsee.start(getResources().getString(R.string.appsee_test_key));
        // UI analytics starts opted in; the version response can later switch this off through its
        // enableUiAnalytics parameter.
        Appsee.setOptOutStatus(false);

        // The activity itself serves as the context for every loader and for the navigation
        // intents built in openNextScreen.
        appContext = SplashScreenActivity.this;
        preferences = AppPreferences.getInstance(this);
        // All loaders must exist before fetchClientInfo runs, because any response can trigger
        // requests on any of them.
        tokenLoader = new RequestManager(appContext, tokenListener);
        moviesFilterLoader = new RequestManager(appContext, moviesFilterListener);
        tvShowFilterLoader = new RequestManager(appContext, tvShowFilterListener);
        countriesLoader = new RequestManager(appContext, countryCodeListener);
        introLoader = new RequestManager(appContext, introListener);
        msisdnAuthLoader = new RequestManager(appContext, msisdnListener);
        headerInfoLoader = new RequestManager(appContext, headerInfoListener);
        loginLoader = new RequestManager(appContext, loginListener);
        versionLoader = new RequestManager(appContext, versionListener);
        signupLoader = new RequestManager(appContext, signupListener);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryButton = (Button) findViewById(R.id.retry);
        retryButton.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity again at click time, so a tap while still offline only
                // repeats the toast and leaves the retry button showing.
                if(!com.evberen.base.common.AppUtils.isNetworkAvailable(SplashScreenActivity.this)) {
                    Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.no_network_message), Toast.LENGTH_LONG).show();

                }else{
                    retryButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The count is reset before restarting; otherwise responses counted during the
                    // failed attempt would carry over. For example, with two already counted, only
                    // two new responses would reach the threshold of four.
                    responseCount = 0;
                    fetchClientInfo();
                }

            }
        });

        // Both loaders deliver their results to this activity's own onResult, which handles the
        // user-info response.
        userInfoLoader = new RequestManager(appContext, SplashScreenActivity.this);
        secondaryLoader = new RequestManager(appContext, SplashScreenActivity.this);

        // These values are cleared on every launch so that later checks see only this run's data;
        // for example, the userId length test after the user-info response cannot be satisfied by
        // a stale id.
        preferences.setSessionLanguageFilter("");
        navigated = false;
        Logger.debug(SplashScreenActivity.TAG, "country code " + preferences.getCountryCode());
        preferences.setMobileOperatorName("");
        preferences.setShowMobileUpdate(false);
        preferences.setUserId("");
        preferences.setUpdatingMobileNumber("");

        // Without a network, nothing is requested; the progress bar is replaced by the retry
        // button, which starts the chain later.
        if(!com.evberen.base.common.AppUtils.isNetworkAvailable(this)){
            Toast.makeText(appContext, getResources().getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);

        }else {

            // A deep-link URI takes precedence over the "launchurl" extra. Any exception here
            // leaves launchUrl as set just before, so startup proceeds without a launch target.
            try {
                launchUrl = "";
                Intent intent = getIntent();
                if (intent != null) {
                    Uri deepLink = intent.getData();
                    if (deepLink != null) {
                        launchUrl = deepLink.toString();
                    } else if (intent.hasExtra("launchurl")) {
                        launchUrl = intent.getStringExtra("launchurl");
                    }
                    Logger.debug(SplashScreenActivity.TAG, launchUrl);
                }
            } catch (Exception e) {
            }
            // The chain always begins with the version check; its listener decides whether the
            // session step follows.
            fetchClientInfo();
        }

    }

    /**
     * Intents delivered to an already running instance are handed to Localytics only; launchUrl is
     * not updated from them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Localytics.onNewIntent(SplashScreenActivity.this, intent);
    }

    /**
     * First request of the chain; versionListener handles the response and either shows an update
     * dialog or calls continueWithSession.
     */
    private void fetchClientInfo() {
        versionLoader.requestGet("https://location.api.mediacdn.example/auth/v1/clientinfo?client=Android&product=yuppflix");
    }

    /**
     * Final stage of every path through the chain: it requests filters, countries and, when
     * needed, the intro content, whose callbacks raise responseCount toward the navigation
     * threshold.
     */
    private void loadStaticContent() {
        Logger.debug(SplashScreenActivity.TAG, "getDataFromAPI() called");
        GenericMethodUtils.getInstance(this).loadMovieFilters(this);
        GenericMethodUtils.getInstance(this).loadTvShowFilters(this);
        String url = "https://api.streaming.example/catalog/api/v1/static/content/countries/info";
        countriesLoader.requestGet(url);
        // When getFirstLaunch returns 1, the intro request is skipped but responseCount is raised
        // directly, so the fourth count the threshold expects still arrives, and any stored intro
        // JSON is cleared.
        if (preferences.getFirstLaunch() != 1) {
            String url1 = "https://api.streaming.example/catalog/api/v1/static/content/intro?&country=" + preferences.getCountryCode();
            introLoader.requestGet(url1);
        } else {
            responseCount++;
            preferences.setIntroJson("");
        }

    }

    /**
     * Requests the user profile; the response reaches this activity's onResult, which then picks
     * between static content and the phone-number route.
     */
    private void fetchUserInfo() {
        GenericMethodUtils.getInstance(this).loadLocationInfo(this);
        String url = "https://api.streaming.example/auth/api/v1/user/info";
        userInfoLoader.requestGet(url);
    }

    /**
     * Both branches yield exactly one count for the session step: either the tokenListener
     * response counts it, or it is counted here when a session id is already stored.
     */
    private void continueWithSession() {
        if (preferences.getSessionId().length() == 0) {
            requestToken();
        } else {
            responseCount++;
            Logger.debug(SplashScreenActivity.TAG, "apiresponse count : session id" + responseCount);
            fetchUserInfo();
        }
    }

    /**
     * The phone-number route is used only when isMiddleEast is true; otherwise it falls straight
     * through to static content.
     */
    private void requestMsisdnAuth() {
        if (!preferences.isMiddleEast()) {
            loadStaticContent();
        } else {
            // The transaction id is the current millisecond time multiplied by 1000, for example
            // 1,700 ms becomes 1,700,000. The same id goes into both requests below so that they
            // describe one transaction.
            preferences.setLongTransactionId(GenericMethodUtils.getCurrentTimeMillis() * 1000L);
            Logger.debug("RandomTransactionID ", "RandomTransactionID" + preferences.getLongTransactionId());
            String url = "http://msisdn.sla-alacrity.com/authenticate/image.gif?transaction_id=AND-" + preferences.getLongTransactionId() + "&uri=partner:YOUR_PARTNER_ID";
            msisdnAuthLoader.requestGet(url);
            String headerinfoUrl = "http://www.tvportal.example/headerinfo.aspx?MSISDN=MSISDN&OPE=OPE&Country=" + preferences.getCountryCode() + "&transaction_id=AND-" + preferences.getLongTransactionId();
            headerInfoLoader.requestGet(headerinfoUrl);
        }
    }

    /**
     * The token request runs through GenericMethodUtils but still reports to tokenListener, which
     * counts it and chains to fetchUserInfo.
     */
    private void requestToken() {
        GenericMethodUtils.getInstance(this).fetchToken(this, tokenListener);

    }

    /**
     * Filter API
     */
    private ResponseCallback moviesFilterListener = new ResponseCallback() {
        @Override
        public void onResult(String moviesFilterResponse, int responseCode) {

            // The count rises before any parsing, so a null, "-1" or malformed response still
            // advances the navigation threshold.
            responseCount++;
            Logger.debug(SplashScreenActivity.TAG, "apiresponse count : moviesfilter" + responseCount);
            if (moviesFilterResponse != null && !moviesFilterResponse.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jobj = new JSONObject(moviesFilterResponse);
                    // Each filter entry's code picks which preference receives its raw items
                    // string; entries with other codes are ignored. A missing "items" key throws
                    // and ends the loop, but entries already saved stay saved.
                    if (jobj.has("filters")) {
                        JSONArray filtersArray = jobj.getJSONArray("filters");
                        for (int i = 0; i < filtersArray.length(); i++) {
                            JSONObject itObj = filtersArray.getJSONObject(i);
                            String type = itObj.optString("code");
                            String items = itObj.getString("items");
                            if (type.equalsIgnoreCase("sort")) {
                                preferences.setMoviesSortFilterArray(items);
                            } else if (type.equalsIgnoreCase("sections")) {
                                preferences.setMoviesCategoryFilterArray(items);
                            } else if (type.equalsIgnoreCase("genre")) {
                                preferences.setMoviesGenreFilterArray(items);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            openNextScreen();
        }
    };
    private ResponseCallback tvShowFilterListener = new ResponseCallback() {
        @Override
        public void onResult(String tvShowFilterResponse, int responseCode) {
            // Mirrors the movie filter listener, but writes the TV-show sort, section and genre
            // preferences.
            responseCount++;
            Logger.debug(SplashScreenActivity.TAG, "apiresponse count : tvshows filter" + responseCount);
            if (tvShowFilterResponse != null && !tvShowFilterResponse.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jobj = new JSONObject(tvShowFilterResponse);
                    if (jobj.has("filters")) {
                        JSONArray filtersArray = jobj.getJSONArray("filters");
                        for (int i = 0; i < filtersArray.length(); i++) {
                            JSONObject itObj = filtersArray.getJSONObject(i);
                            String type = itObj.optString("code");
                            String items = itObj.getString("items");
                            if (type.equalsIgnoreCase("sort")) {
                                preferences.setTvShowsSortFilterArray(items);
                            } else if (type.equalsIgnoreCase("sections")) {
                                preferences.setTvShowsCategoryFilterArray(items);
                            } else if (type.equalsIgnoreCase("genre")) {
                                preferences.setTvShowsGenreFilterArray(items);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            openNextScreen();
        }
    };

    /**
     * Token API
     */
    private ResponseCallback tokenListener = new ResponseCallback() {
        @Override
        public void onResult(String tokenResponse, int responseCode) {

            // Counted as the session step whatever the outcome, so a failed token still moves the
            // count while the retry button is shown.
            responseCount++;
            Logger.debug(SplashScreenActivity.TAG, "apiresponse count : token " + responseCount);
            Logger.debug(SplashScreenActivity.TAG, "getTokenResponseListener");
            if (tokenResponse != null && !tokenResponse.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jobj = new JSONObject(tokenResponse);
                    if (jobj.has("sessionId")) {
                        preferences.setSessionId(jobj.getString("sessionId"));
                    }

                    if (jobj.has("country")) {
                        preferences.setCountry(jobj.getString("country"));
                    }

                    // The country code is both stored and passed to markOperatorCountry, so later
                    // operator checks use the country this token response reports.
                    if (jobj.has("countryCode")) {
                        preferences.setCountryCode(jobj.getString("countryCode"));
                        AppUtils.markOperatorCountry(jobj.getString("countryCode"), SplashScreenActivity.this);
                    }

                    // User info is requested only after the token fields are parsed, because that
                    // request runs under the new session.
                    fetchUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a token nothing else loads, so the splash offers retry.
                    progressBar.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            } else {
                // A null or "-1" response ends the chain here; only the retry button can restart
                // it.
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }

            openNextScreen();
        }
    };

    /**
     * Countries API
     */
    private ResponseCallback countryCodeListener = new ResponseCallback() {
        @Override
        public void onResult(String countryResponse, int responseCode) {
            // The countries list is stored as the re-serialized array; a body that does not parse
            // as a JSON array leaves the previously stored value untouched.
            responseCount++;
            Logger.debug(SplashScreenActivity.TAG, "apiresponse count : countrycode " + responseCount);
            if (countryResponse != null && !countryResponse.equalsIgnoreCase("-1")) {
                try {
                    JSONArray jArr = new JSONArray(countryResponse);
                    preferences.setCountryDetailsJson(String.valueOf(jArr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openNextScreen();

        }
    };

    /**
     * IntroAPI
     */
    private ResponseCallback introListener = new ResponseCallback() {
        @Override
        public void onResult(String introResponse, int responseCode) {
            // The intro body is stored as raw text, so its later consumer does the parsing.
            responseCount++;
            Logger.debug(SplashScreenActivity.TAG, "apiresponse count : introcontent " + responseCount);
            if (introResponse != null && !introResponse.equalsIgnoreCase("-1")) {
                try {
                    preferences.setIntroJson(introResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openNextScreen();
        }
    };

    /**
     * This listener never changes responseCount, so on its own it cannot move navigation forward;
     * it only repeats the threshold check.
     */
    private ResponseCallback msisdnListener = new ResponseCallback() {
        @Override
        public void onResult(String msisdnResponse, int responseCode) {
            if (msisdnResponse != null && !msisdnResponse.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jobj = new JSONObject(msisdnResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openNextScreen();
        }
    };

    /**
     * Not counted; its job is to choose between the login attempt and going straight to static
     * content, based on whether an MSISDN came back.
     */
    private ResponseCallback headerInfoListener = new ResponseCallback() {
        @Override
        public void onResult(String infoResponse, int responseCode) {
            if (infoResponse != null && !infoResponse.equalsIgnoreCase("-1")) {
                try {
                    // The response carries the auth token, so its body is not logged
                    Logger.debug("Response", "Response received");
                    JSONObject jobj = new JSONObject(infoResponse);
                    if (jobj.has("OPERATOR")) {
                        if (!jobj.getString("OPERATOR").equalsIgnoreCase("")) {
                            preferences.setMobileOperatorName(jobj.getString("OPERATOR"));
                        }
                    }

                    if (jobj.has("TOKEN")) {
                        // Token and timestamp are kept in fields because both the login request
                        // here and the signup request in loginListener send them as "key" and
                        // "time".
                        authToken = jobj.getString("TOKEN");
                    }

                    if (jobj.has("TIMESTAMP")) {
                        timestamp = jobj.getString("TIMESTAMP");
                    }

                    // A non-empty MSISDN triggers a type "3" login with an empty password. The
                    // method returns early because loginListener carries the chain forward and
                    // calls openNextScreen itself.
                    if (jobj.has("MSISDN")) {
                        if (!jobj.getString("MSISDN").equalsIgnoreCase("")) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("source", "yuppflix");
                            params.put("type", "3");
                            params.put("user", jobj.getString("MSISDN"));
                            params.put("password", "");
                            if (authToken != null) {
                                params.put("key", authToken);
                            }
                            if (timestamp != null) {
                                params.put("time", timestamp);
                            }
                            msisdn = jobj.getString("MSISDN");
                            String loginUrl = "https://api.streaming.example/auth/api/v1/login";
                            loginLoader.requestPost(params, loginUrl);
                            return;
                        } else {
                            // Every outcome other than a usable MSISDN, including an empty value,
                            // a missing key, bad JSON or a "-1" response, goes straight to static
                            // content.
                            loadStaticContent();
                        }
                    } else {
                        loadStaticContent();
                    }
                } catch (JSONException e) {
                    loadStaticContent();
                    e.printStackTrace();
                }
            } else {
                loadStaticContent();
            }
            openNextScreen();
        }
    };

    private ResponseCallback versionListener = new ResponseCallback() {
        @Override
        public void onResult(String version, int responseCode) {
            // Not counted; it only decides whether the session step runs now or waits behind the
            // update dialog.
            Logger.debug(TAG, "version upgrade response :" + version);
            try {
                JSONObject vObject = new JSONObject(version);
                if (vObject != null && vObject.has("Android")) {
                    PackageInfo pInfo = null;
                    int versionCode = 0;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (pInfo != null) {
                        versionCode = pInfo.versionCode;
                        // Compares the server's versionNumber with the installed versionCode. For
                        // example, a server value of "42" against an installed 40 shows the
                        // dialog, forced when updateType is 1. An equal or lower value continues
                        // the session.
                        if (Integer.parseInt(vObject.getJSONObject("Android").getString("versionNumber")) > versionCode) {
                            int updateType = Integer.parseInt(vObject.getJSONObject("Android").getString("updateType"));
                            if (updateType == 1) {
                                showUpdateDialog(true);
                            } else {
                                showUpdateDialog(false);
                            }
                        } else {
                            continueWithSession();
                        }
                    }

                    // The server value is saved as the hash key whenever it is present,
                    // independent of whether an update dialog was shown.
                    if (vObject.getJSONObject("Android").optString("server", null) != null) {
                        // Falls back to fetching the preferences singleton from the application
                        // context when the field is not set.
                        if (preferences != null) {
                            preferences.setHashkey(vObject.getJSONObject("Android").getString("server"));
                        } else {
                            AppPreferences.getInstance(getApplicationContext()).setHashkey(vObject.getJSONObject("Android").getString("server"));
                        }
                    }
                    JSONObject params = vObject.getJSONObject("Android").optJSONObject("params");
                    if (params != null) {
                        if (preferences != null) {
                            preferences.setPromotions(params.optString("isPromotional"));
                        } else {
                            AppPreferences.getInstance(getApplicationContext()).setPromotions(params.optString("isPromotional"));
                        }

                        // Operator-billing countries are stored only when the key exists, keeping
                        // the earlier value otherwise.
                        if (preferences != null && params.has("OperatorBillingCountries")) {
                            preferences.setOperatorBillingSupportedCountries(params.getString("OperatorBillingCountries"));
                        }

                        // "0" opts out of Appsee UI analytics
                        if(params.has("enableUiAnalytics")){
                                // Any value other than "0" turns UI analytics back on, matching
                                // the opt-in default set in onCreate.
                                if(params.getString("enableUiAnalytics").equalsIgnoreCase("0")){
                                    Appsee.setOptOutStatus(true);

                                }else{
                                    Appsee.setOptOutStatus(false);

                                }
                        }
                    }
                } else {
                    // Without an "Android" entry there is nothing to compare, so the session step
                    // runs directly.
                    continueWithSession();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A version response that is not valid JSON still continues startup instead of
                // blocking on the splash.
                continueWithSession();
            }
        }
    };

    private ResponseCallback loginListener = new ResponseCallback() {
        @Override
        public void onResult(String loginResponse, int responseCode) {
            // A session-expired code shows the expiry dialog and ends the chain here, without
            // loading static content or checking navigation.
            if (responseCode == getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(SplashScreenActivity.this).showSessionExpiredDialog(SplashScreenActivity.this, null);


            } else {

                if (loginResponse != null && !loginResponse.equalsIgnoreCase("-1")) {
                    try {
                        Logger.debug("response for login", loginResponse);
                        JSONObject jobj = new JSONObject(loginResponse);

                        if (jobj != null) {
                            // Status "1" means success and copies the profile into preferences.
                            // Any missing required key throws and lands in the catch, which still
                            // loads static content.
                            if (jobj.getString("status").equalsIgnoreCase("1")) {
                                JSONObject respObj = jobj.getJSONObject("response");
                                preferences.setCardStatus(respObj.getInt("cardStatus"));
                                preferences.setMobileNumber(respObj.getString("mobile"));
                                preferences.setMobileStatus(respObj.getInt("mobileStatus"));

                                JSONObject prefObj = respObj.getJSONObject("preferences");
                                preferences.setPreferredLanguage(prefObj.getString("lang"));
                                preferences.setPreferredGenre(prefObj.getString("genres"));
                                if (respObj.has("userId")) {
                                    preferences.setUserId(respObj.getString("userId"));
                                }

                                // The user name comes from the email when one is non-empty;
                                // otherwise it falls back to the detected MSISDN.
                                if (respObj.getString("email") != null && respObj.getString("email").length() > 0) {
                                    preferences.setUserName(respObj.getString("email"));
                                } else {
                                    if (msisdn != null) {
                                        preferences.setUserName(msisdn);
                                    }
                                }
                                preferences.setShowMobileUpdate(false);
                            } else {
                                // Only error code login_errorcode_1001 leads to a signup; every
                                // other error falls through to static content.
                                JSONObject error = jobj.getJSONObject("error");
                                if (error != null && error.has("code")) {
                                    if (error.getString("code").equalsIgnoreCase(getResources().getString(R.string.login_errorcode_1001))) {

                                        // Login error 1001: sign up with the detected MSISDN
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("source", "yuppflix");
                                        params.put("type", "3");
                                        params.put("email", msisdn);
                                        params.put("password", "");
                                        params.put("mobile", msisdn);
                                        if (authToken != null) {

                                            params.put("key", authToken);
                                        }
                                        if (timestamp != null) {
                                            params.put("time", timestamp);
                                        }

                                        String loginUrl = "https://api.streaming.example/auth/api/v1/signup";
                                        signupLoader.requestPost(params, loginUrl);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached after a successful login and after any error other than the
                        // signup case; both continue to static content.
                        loadStaticContent();
                    } catch (Exception e) {
                        loadStaticContent();
                        e.printStackTrace();
                    }
                } else {
                    loadStaticContent();
                }

                openNextScreen();

            }
        }
    };

    private ResponseCallback signupListener = new ResponseCallback() {
        @Override
        public void onResult(String signupResponse, int responseCode) {
            // Handles the signup response like the login response: session expiry stops the chain
            // with a dialog, and everything else goes on to static content.
            if (responseCode == getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(SplashScreenActivity.this).showSessionExpiredDialog(SplashScreenActivity.this, null);


            } else {

                if (signupResponse != null && !signupResponse.equalsIgnoreCase("-1")) {
                    try {
                        JSONObject jobj = new JSONObject(signupResponse);
                        // On success, the MSISDN becomes both the mobile number and the user name,
                        // since the signup request used it for both email and mobile.
                        if (jobj != null && jobj.getString("status").equalsIgnoreCase("1")) {
                            preferences.setMobileNumber(msisdn);
                            preferences.setUserName(msisdn);
                            preferences.setUserPassword("");
                            preferences.setShowMobileUpdate(false);

                            JSONObject respObj = jobj.getJSONObject("response");
                            if (respObj.has("userId")) {
                                preferences.setUserId(respObj.getString("userId"));
                            }
                        }
                        // Static content loads whether or not the signup succeeded, so a failed
                        // signup still lets the user past the splash.
                        loadStaticContent();
                    } catch (Exception e) {
                        loadStaticContent();
                        e.printStackTrace();
                    }
                } else {
                    loadStaticContent();
                }

                openNextScreen();
            }
        }
    };

    /**
     * Called at the end of most callbacks and does nothing until responseCount reaches four and no
     * navigation has happened yet; the first call that passes both checks chooses the destination.
     */
    private void openNextScreen() {

        Logger.debug(SplashScreenActivity.TAG, "apiresponse count : " + responseCount);
        // The updating-mobile-number preference is cleared on every call, not only when
        // navigating.
        preferences.setUpdatingMobileNumber("");
        // On the usual path, four counts arrive from the session step, user info, countries and
        // intro (or its skip). An extra filter response can push the count past four earlier,
        // which is why the test is at least four rather than exactly four.
        if (responseCount >= 4) {
            if (!navigated) {
                navigated = true;
                // When getFirstLaunch returns 1, the app goes home or to a deep-linked title; any
                // other value opens the intro screen.
                if (preferences.getFirstLaunch() == 1) {
                    // Only launch URLs longer than one character that contain a movies or tvshows
                    // path segment open a details page.
                    if (launchUrl != null && launchUrl.length() > 1 && (launchUrl.contains("/movies/") || launchUrl.contains("/tvshows/"))) {
                        // The last entry of the indexed map is used as the content id; for a map
                        // of four entries, the lookup key is "3".
                        HashMap<String, String> params = AppUtils.toIndexedMap(launchUrl);
                        if (params != null && params.size() > 0) {
                            if (launchUrl.contains("/movies/")) {
                                Navigator.getInstance(SplashScreenActivity.this).openDetails(Type.movie.toString(), params.get("" + (params.size() - 1)), "yuppflix_notification");
                            } else {
                                Navigator.getInstance(SplashScreenActivity.this).openDetails(Type.tvshow.toString(), params.get("" + (params.size() - 1)), "yuppflix_notification");
                            }
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            // Finishes and returns so that the home screen is not started as well
                            // as the details screen.
                            finish();
                            return;
                        }
                    }

                    // Default destination when there is no usable launch URL, or when its map came
                    // back null or empty.
                    nextIntent = new Intent(appContext, HomeActivity.class);
                    nextIntent.putExtra("load_fragment", Type.nav_home.toString());
                } else {
                    nextIntent = new Intent(appContext, ContentProviderActivity.class);
                    nextIntent.putExtra("load_fragment", Type.nav_intro.toString());
                }

                startActivity(nextIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Handles the user-info response. It is counted before parsing, so a failed request still
     * advances navigation.
     */
    @Override
    public void onResult(String userInfoResponse, int responseCode) {
        responseCount++;
        Logger.debug(SplashScreenActivity.TAG, "apiresponse count : userinfo " + responseCount);
        if (userInfoResponse != null && !userInfoResponse.equalsIgnoreCase("-1")) {
            try {
                JSONObject jobj = new JSONObject(userInfoResponse);
                // Only status 1 updates the profile; parse errors are swallowed, so the routing
                // decision below always runs.
                int status = jobj.getInt("status");
                if (status == 1) {
                    JSONObject respObj = jobj.getJSONObject("response");
                    preferences.setUserName(respObj.getString("email"));
                    preferences.setCardStatus(respObj.getInt("cardStatus"));
                    JSONObject prefObj = respObj.getJSONObject("preferences");
                    preferences.setPreferredLanguage(prefObj.getString("lang"));
                    preferences.setPreferredGenre(prefObj.getString("genres"));
                    preferences.setMobileNumber(respObj.getString("mobile"));
                    preferences.setMobileStatus(respObj.getInt("mobileStatus"));
                    preferences.setUserDevices(respObj.getString("devices"));
                    if (respObj.has("userId")) {
                        preferences.setUserId(respObj.getString("userId"));
                        AnalyticsTracker.getInstance().setCustomerId(respObj.getString("userId"));
                    }
                    if (respObj.has("mobileUpdatable")) {
                        preferences.setShowMobileUpdate(respObj.getBoolean("mobileUpdatable"));
                    }
                }
            } catch (Exception e) {

            }
        }
        // A userId longer than one character, which only this launch's response can supply because
        // onCreate cleared it, or a Wi-Fi connection skips phone-number detection. Otherwise the
        // header-info route is tried.
        if (preferences.getUserId().length() > 1 || GenericMethodUtils.getNetworkType(this).equalsIgnoreCase("WIFI")) {
            loadStaticContent();
        } else {
            requestMsisdnAuth();
        }
        openNextScreen();
    }

    /**
     * Shows the update dialog, which cannot be cancelled (the false argument). Its left click
     * always opens the store.
     */
    private void showUpdateDialog(boolean force) {
        // The forced form passes no negative label and its right click does nothing, so the dialog
        // cannot lead past the splash.
        if (force) {
            DialogHelper.show(this,
                    getResources().getString(R.string.update_title),
                    getResources().getString(R.string.update_desc),
                    null,
                    getResources().getString(R.string.f_update_pos_button),
                    false, new DialogHelper.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            openPlayStore();
                        }

                        @Override
                        public void onRightClick() {

                        }
                    });
        } else {
            DialogHelper.show(this,
                    getResources().getString(R.string.update_title),
                    getResources().getString(R.string.update_desc),
                    getResources().getString(R.string.f_update_neg_button),
                    getResources().getString(R.string.f_update_pos_button),
                    false, new DialogHelper.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            openPlayStore();
                        }

                        @Override
                        public void onRightClick() {
                            // Declining the optional update resumes startup at the session step.
                            continueWithSession();
                        }
                    });
        }
    }

    /**
     * Finishes the splash before opening the store page, so returning to the app does not resume
     * this half-finished startup; the package name serves as the store id.
     */
    private void openPlayStore() {
        finish();
        String id = getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
    }
}
