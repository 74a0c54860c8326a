/*
 * Builds the app's main screen, a four-page ViewPager (home, movies, TV shows, account) driven by
 * a BottomBar, and runs a consent check against a remote API. onCreate reads the shared Cast
 * context and current session first, because initViews uses that session to pick the pager's
 * bottom padding and then chooses the starting page from the static currentTab or an intent extra.
 * When either stored consent preference is false, checkUserConsent sends a status GET, parses the
 * reply, may show a consent dialog and updates the preferences; onActivityResult repeats that
 * check. The Cast session listener is added in onResume and removed in onPause, and a session end
 * triggers refreshCurrentPage. Tab selection keeps currentTab, the toolbar, the pager and
 * analytics tags in step.
 */
package com.evberen.yuppflix.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.ConsentInfo;
import com.evberen.base.data.model.ErrorResponse;
import com.evberen.base.data.model.PolicyUrl;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.account.AccountFragment;
import com.evberen.yuppflix.ui.home.HomeFragment;
import com.evberen.yuppflix.ui.moviedetails.MoviesFragment;
import com.evberen.yuppflix.ui.tvshowdetails.TvShowsFragment;
import com.evberen.yuppflix.util.ButtonCallback;
import com.evberen.yuppflix.util.DialogType;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is responsible to display home page which consists of four fragments(Home, Movies, TvShows and Account)
 * in android view pager
 */

public class HomeActivity extends ActionBarActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private  FragmentManager fragmentManager;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private Resources resources;
    private BottomBar bottomBar;
    public AppBarLayout appBarLayout;
    /**
     * Static, so the chosen tab outlives this instance: a recreated or relaunched activity opens
     * on it unless the intent carries "currentItem", and onBackPressed resets it to 0 on exit.
     */
    public static int currentTab=0;

    private MenuItem mediaRouteMenuItem;
    private CastContext castContext;
    public CastSession castSession;
    private View castMiniController;
    private FrameLayout miniController;

    private Object clickedItem;

    private RequestManager updateConsentRequest;
    private RequestManager consentStatusRequest;
    /**
     * One listener instance is kept so that the remove calls in onPause and onStop pass the same
     * object that onResume added.
     */
    private final SessionManagerListener sessionListener =
            new CastSessionListener();

    /**
     * Runs after any activity started from here returns, whatever the request code, and repeats
     * the consent check while either consent flag is still false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!AppPreferences.getInstance(this).getBoolean("pref_key_is_user_consented") || !AppPreferences.getInstance(this).getBoolean("pref_key_is_user_consented_for_cookie")) {
            checkUserConsent();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The session is read before initViews, which uses it to choose the pager's bottom
        // padding.
        castContext = CastContext.getSharedInstance(this);
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        castSession = castContext.getSessionManager().getCurrentCastSession();

        initViews();
        applyCastPadding();
        // Both preferences must be true to skip the check; a missing value reads as false, so a
        // first launch always asks the server.
        if (!AppPreferences.getInstance(this).getBoolean("pref_key_is_user_consented") || !AppPreferences.getInstance(this).getBoolean("pref_key_is_user_consented_for_cookie")) {
            checkUserConsent();
        }
    }

    /**
     * Builds two request managers and sends a single GET for the consent status; the status
     * callback decides, from the reply, whether to set the preferences directly or show a consent
     * dialog. The update manager is created here so the dialog's button can post through it later.
     * Each call replaces both managers.
     */
    private void checkUserConsent() {

        Logger.debug(TAG, "#userConsent");

        // Its callback ignores the reply, so the preferences set after an update POST do not
        // depend on the server's answer.
        updateConsentRequest = new RequestManager(this, new ResponseCallback() {
            @Override
            public void onResult(String response, int requestCode) {
            }
        });
        consentStatusRequest = new RequestManager(this, new ResponseCallback() {
            @Override
            public void onResult(String response, int requestCode) {

                // A null reply and the string "-1" are both skipped, leaving the preferences
                // unchanged, so the check runs again on the next start or activity result.
                if (response != null && !response.equalsIgnoreCase("-1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A "status" of "1" carries a ConsentInfo under "response", "0" carries an
                        // ErrorResponse under "error", and any other status value is ignored.
                        if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                            ConsentInfo consentInfo = (ConsentInfo) ApiClient.getInstance().parseObject(jsonObject.getJSONObject("response"), ConsentInfo.class);

                            // Only the case of server consent equal to 1 with the cookie flag
                            // already true finishes without a dialog; every other combination
                            // falls to the else branch.
                            if (consentInfo.getConsented() == 1 && AppPreferences.getInstance(HomeActivity.this).getBoolean("pref_key_is_user_consented_for_cookie")) {

                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented", true);
                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented_for_cookie", true);

                            } else {

                                HashMap<String, String> hashMap = new HashMap<>();
                                // The consent value from the server goes into the dialog arguments
                                // as a string, for example "0" or "1".
                                hashMap.put("dialog_key_customer_consent_id", consentInfo.getConsented() + "");

                                // Consent 1 with cookies not yet accepted shows the cookie-only
                                // message. Consent other than 1 takes the else branch, whose
                                // message depends on the cookie flag.
                                if (consentInfo.getConsented() == 1 && !AppPreferences.getInstance(HomeActivity.this).getBoolean("pref_key_is_user_consented_for_cookie")) {

                                    hashMap.put("dialog_key_message", consentInfo.getPoliciesInfo().getCookieMessage());
                                    List<PolicyUrl> policyUrlList = consentInfo.getPoliciesInfo().getPolicyUrls();
                                    if (policyUrlList != null) {
                                        // The first policy whose title contains "Cookie Policy"
                                        // supplies the URL and the loop stops; a null list leaves
                                        // the dialog without a cookie URL.
                                        for (PolicyUrl policyUrl : policyUrlList) {

                                            if (policyUrl.getTitle().contains("Cookie Policy")) {
                                                if (!AppPreferences.getInstance(HomeActivity.this).getBoolean("pref_key_is_user_consented_for_cookie")) {
                                                    hashMap.put("dialog_key_cookie_policy_url", policyUrl.getUrl());
                                                    break;
                                                }
                                            }

                                        }
                                    }

                                    // In this cookie-only dialog the button sets only the cookie
                                    // flag and sends no update request.
                                    Navigator.showDialog(HomeActivity.this, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT, hashMap, new ButtonCallback() {
                                        @Override
                                        public void onButtonAction(Button view) {

                                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented_for_cookie", true);

                                        }

                                        @Override
                                        public void onAction() {

                                        }
                                    });

                                    // This flag is set as soon as the dialog is shown, without
                                    // waiting for the button, so a later check hinges only on the
                                    // cookie flag.
                                    AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented", true);


                                } else {

                                    // Both sub-branches read the same URL list; they differ in
                                    // which message is used and whether a cookie URL is added.
                                    List<PolicyUrl> policyUrlList = consentInfo.getPoliciesInfo().getPolicyUrls();

                                    // Cookies not yet accepted: the combined privacy-and-cookie
                                    // message is used, and both policy URLs are collected. Because
                                    // put replaces, a later matching title overwrites an earlier
                                    // one.
                                    if (!AppPreferences.getInstance(HomeActivity.this).getBoolean("pref_key_is_user_consented_for_cookie")) {
                                        hashMap.put("dialog_key_message", consentInfo.getPoliciesInfo().getPrivacyAndCookieMessage());
                                        if (policyUrlList != null) {
                                            for (PolicyUrl policyUrl : policyUrlList) {
                                                if (policyUrl.getTitle().contains("Privacy Policy")) {
                                                    hashMap.put("dialog_key_privacy_policy_url", policyUrl.getUrl());
                                                } else if (policyUrl.getTitle().contains("Cookie Policy")) {
                                                    if (!AppPreferences.getInstance(HomeActivity.this).getBoolean("pref_key_is_user_consented_for_cookie")) {
                                                        hashMap.put("dialog_key_cookie_policy_url", policyUrl.getUrl());
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        // Cookies already accepted: only the privacy message and
                                        // privacy URL go into the dialog.
                                        hashMap.put("dialog_key_message", consentInfo.getPoliciesInfo().getPrivacyMessage());
                                        if (policyUrlList != null) {
                                            for (PolicyUrl policyUrl : policyUrlList) {
                                                if (policyUrl.getTitle().contains("Privacy Policy")) {
                                                    hashMap.put("dialog_key_privacy_policy_url", policyUrl.getUrl());
                                                }
                                            }
                                        }

                                    }

                                    // This button posts the update and sets both flags: the
                                    // dialog carried the cookie policy too unless it was already
                                    // accepted.
                                    Navigator.showDialog(HomeActivity.this, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT, hashMap, new ButtonCallback() {
                                        @Override
                                        public void onButtonAction(Button view) {

                                            // This map shadows the dialog arguments and holds only
                                            // the POST parameter.
                                            HashMap<String, String> hashMap = new HashMap<String, String>();
                                            try {
                                                hashMap.put("name", "GDPR");
                                                String url = "https://api.streambox.example/app/api/v2/user/consent/update";
                                                // The flags below are set right after the request is
                                                // sent, not after a reply, and any exception thrown
                                                // while sending skips them.
                                                updateConsentRequest.requestPost(hashMap, url);
                                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented", true);
                                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented_for_cookie", true);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }



                                        }

                                        @Override
                                        public void onAction() {

                                        }
                                    });

                                }
                            }
                        } else if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            // Error code 106 with cookies not accepted shows a cookie dialog,
                            // codes 105 and 401 mark both flags as accepted, and any other code
                            // changes nothing.
                            ErrorResponse errorResponse = (ErrorResponse) ApiClient.getInstance().parseObject(jsonObject.getJSONObject("error"), ErrorResponse.class);


                            if (errorResponse.getCode() == 106 && !AppPreferences.getInstance(HomeActivity.this).getBoolean("pref_key_is_user_consented_for_cookie")) {
                                HashMap<String, String> bundle = new HashMap<>();
                                // The consent-id argument here holds the error code, "106".
                                bundle.put("dialog_key_customer_consent_id", errorResponse.getCode() + "");
                                // Without error data the dialog gets no message or cookie URL,
                                // only the consent id.
                                if (errorResponse.getData() != null) {
                                    bundle.put("dialog_key_message", errorResponse.getData().getCookieMessage());
                                    bundle.put("dialog_key_cookie_policy_url", errorResponse.getData().getCookieUrl());
                                }

                                Navigator.showDialog(HomeActivity.this, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT, bundle, new ButtonCallback() {
                                    @Override
                                    public void onButtonAction(Button view) {
                                        AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented_for_cookie", true);
                                    }

                                    @Override
                                    public void onAction() {

                                    }
                                });
                            } else if (errorResponse.getCode() == 105 || errorResponse.getCode() == 401) {
                                // After this, both flags are true, so onCreate and
                                // onActivityResult stop calling the check.
                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented_for_cookie", true);
                                AppPreferences.getInstance(HomeActivity.this).setBoolean("pref_key_is_user_consented", true);
                            }

                        }

                    } catch (JSONException e) {
                        // Only JSON parsing errors are caught here; the preferences keep their
                        // previous values.
                        e.printStackTrace();
                    }
                }
            }
        });


        // The query string adds the consent name to the status URL.
        String url = "https://api.streambox.example/app/api/v2/user/consent/status";
        url += "?name=" + "GDPR";
        consentStatusRequest.requestGet(url);
    }


    @Override
    public void onPause() {
        Logger.debug("casting", "6");
        super.onPause();
        // onResume adds the listener again.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    /**
     * Removes the listener a second time, but only when the stored session is connected.
     */
    @Override
    public void onStop() {
        Logger.debug("casting", "7");
        super.onStop();
        if (castSession != null && castSession.isConnected()) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    boolean backPressedOnce = false;

    /**
     * Two presses within five seconds close the activity. For example, a press at 0 s shows the
     * toast and a press at 3 s exits, while a second press at 6 s finds the flag already cleared
     * and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            // Resetting the static tab makes the next launch start on the home page.
            currentTab = 0;
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Click again to close StreamBox", Toast.LENGTH_SHORT).show();

            // The handler is created on the main thread and clears the flag after 5 * 1000 = 5000
            // ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 5 * 1000);
        }
    }

    /**
     * Initialize all views
     */
    private void initViews() {
        resources = getResources();

        fragmentManager = getSupportFragmentManager();

        miniController = (FrameLayout) findViewById(R.id.miniController);
        castMiniController = findViewById(R.id.castMiniController);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Bottom padding is in raw pixels: 260 when castSession.isConnected() is true, 120 otherwise.
        if (castSession != null && castSession.isConnected() ) {
            viewPager.setPadding(0, 0, 0, 260);
        } else {
            viewPager.setPadding(0, 0, 0, 120);
        }
        setupViewPager(viewPager);
        // An extra of -1, or none, keeps the static currentTab; any other value, for example 2,
        // replaces it before the pager and BottomBar use it.
        if (getIntent() != null && getIntent().getIntExtra("currentItem", -1) != -1)
            currentTab = getIntent().getIntExtra("currentItem", 0);

        // Posting defers the page switch and the analytics tags until onCreate has returned and
        // the adapter set above is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentTab, true);
                AnalyticsTracker.getInstance().tagScreen(getPageName(currentTab));
                AnalyticsTracker.getInstance().tagEvent(getPageName(currentTab));
            }
        });

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarContainer);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(resources.getColor(R.color.statusBarColor));
        // Tab 0 gets no title here because the home tab shows a logo instead; a value outside 0 to
        // 3 gets the fallback title.
        switch (currentTab) {
            case 0:
                break;
            case 1:
                toolbar.setTitle(getResources().getString(R.string.movies));
                break;
            case 2:
                toolbar.setTitle(getResources().getString(R.string.tvshows));
                break;
            case 3:
                toolbar.setTitle(getResources().getString(R.string.account));
                break;
            default:
                toolbar.setTitle("StreamBox");
                break;
        }
        setSupportActionBar(toolbar);

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.darkGreyBottomBar));
        // The BottomBar starts on the same tab the pager is moved to, so the two agree from the
        // start.
        bottomBar.setDefaultTabPosition(currentTab);
        bottomBar.setOnTabSelectListener(tabSelectListener);
        bottomBar.setOnTabReselectListener(tabReselectListener);
    }

    /**
     * Setup a view pager and add all fragments
     *
     * @param viewPager : android view pager
     */
    private void setupViewPager(ViewPager viewPager) {
        // The order of these calls fixes the page indices 0 to 3 that the tab listener,
        // refreshCurrentPage and getPageName rely on.
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(), "");
        adapter.addFragment(new MoviesFragment(), resources.getString(R.string.movies));
        adapter.addFragment(new TvShowsFragment(), resources.getString(R.string.tvshows));
        adapter.addFragment(new AccountFragment(), resources.getString(R.string.account));
        viewPager.setAdapter(adapter);
        // The limit equals the page count, 4, so all four fragments stay instantiated while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * @return current tab position
     */
    public int getCurrentTabPosition() {
        // Returns 0 before initViews has assigned the pager.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * @param position :  current tab position
     * @return page name to be tracked
     */
    public String getPageName(int position) {
        // Positions outside 0 to 3 return an empty string, which is then passed to the analytics
        // tags as is.
        String pageName = "";
        switch (position) {
            case 0:
                pageName = "home page";
                break;
            case 1:
                pageName = "movies page";
                break;
            case 2:
                pageName = "tvshows page";
                break;
            case 3:
                pageName = "account page";
                break;
        }
        return pageName;
    }

    /**
     * Passes the cast mini controller visibility to the fragment of the current tab.
     */
    public void refreshCurrentPage(){
        // Only pages 0 and 1 react; on the TV shows or account page this does nothing.
        if(viewPager!=null && viewPager.getAdapter()!=null){
            switch(getCurrentTabPosition()){
                case 0:
                    // getItem returns the adapter's list entry, which instantiateItem keeps
                    // pointing at the fragment the pager actually shows.
                    HomeFragment fragment=(HomeFragment)((FragmentPagerAdapter)viewPager.getAdapter()).getItem(0);
                    if(fragment!=null)
                        fragment.setFooterEnabled(isMiniControllerVisible());
                    break;
                case 1:
                    MoviesFragment moviesFragment=(MoviesFragment)((FragmentPagerAdapter)viewPager.getAdapter()).getItem(1);
                    if(moviesFragment!=null)
                        moviesFragment.setRefreshingState(isMiniControllerVisible());
                    break;
            }
        }
    }

    /**
     * Bottombar tab listener.
     */
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        // Each case updates the action bar's title or logo, moves the pager, stores the tab in
        // currentTab and tags the page for analytics.
        @Override
        public void onTabSelected(@IdRes int tabId) {
            switch (tabId) {
                case R.id.nav_home:
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setDisplayUseLogoEnabled(true);
                    toolbar.setLogo(R.mipmap.app_logo_home);
                    if(viewPager.getAdapter()!=null){
                        HomeFragment fragment=(HomeFragment)((FragmentPagerAdapter)viewPager.getAdapter()).getItem(0);
                        // Recommendations refresh only when the fragment's placeholder is in place
                        // and the stored user id has more than one character, so an empty or
                        // one-character id skips the refresh.
                        if(fragment!=null && fragment.placeholderAdded && AppPreferences.getInstance(HomeActivity.this).getUserId().length()>1)
                            fragment.refreshRecommendations();
                    }
                    viewPager.setCurrentItem(0, true);
                    currentTab = 0;
                    AnalyticsTracker.getInstance().tagScreen("home page");
                    AnalyticsTracker.getInstance().tagEvent("home page");
                    break;
                case R.id.nav_movies:
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                    toolbar.setTitle(getResources().getString(R.string.movies));
                    appBarLayout.setExpanded(true, true);
                    if(viewPager.getAdapter()!=null){
                        MoviesFragment fragment=(MoviesFragment)((FragmentPagerAdapter)viewPager.getAdapter()).getItem(1);
                        // With a filter applied, notifyDataSetChanged makes getItemPosition return
                        // POSITION_NONE for this page, so the pager drops and re-adds it. Any
                        // filtered TV shows page and the account page are re-added in the same
                        // pass.
                        if(fragment!=null && fragment.filterApplied){
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    }
                    viewPager.setCurrentItem(1, true);
                    currentTab = 1;
                    AnalyticsTracker.getInstance().tagScreen("movies page");
                    AnalyticsTracker.getInstance().tagEvent("movies page");
                    break;
                case R.id.nav_tvshows:
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                    toolbar.setTitle(getResources().getString(R.string.tvshows));
                    appBarLayout.setExpanded(true, true);
                    if(viewPager.getAdapter()!=null){
                        TvShowsFragment fragment=(TvShowsFragment)((FragmentPagerAdapter)viewPager.getAdapter()).getItem(2);
                        if(fragment!=null && fragment.filtersApplied){
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    }
                    viewPager.setCurrentItem(2, true);
                    currentTab = 2;
                    AnalyticsTracker.getInstance().tagScreen("tvshows page");
                    AnalyticsTracker.getInstance().tagEvent("tvshows page");
                    break;
                case R.id.nav_account:
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                    toolbar.setTitle(getResources().getString(R.string.account));
                    appBarLayout.setExpanded(true, true);
                    if(viewPager.getAdapter()!=null) {
                        AccountFragment fragment = (AccountFragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(3);
                        // The account page's getItemPosition always reports POSITION_NONE, so
                        // whenever its fragment is found the page is re-added on each selection.
                        if (fragment != null)
                            viewPager.getAdapter().notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(3, true);
                    currentTab = 3;
                    AnalyticsTracker.getInstance().tagScreen("account page");
                    AnalyticsTracker.getInstance().tagEvent("account page");
                    break;
            }

        }
    };

    /**
     * Bottombar reselect listener.
     */
    private OnTabReselectListener tabReselectListener = new OnTabReselectListener() {
        // Reselecting a tab only restores the toolbar's title or logo; the pager page and
        // currentTab stay as they are.
        @Override
        public void onTabReSelected(@IdRes int tabId) {
            switch (tabId) {
                case R.id.nav_home:
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setDisplayUseLogoEnabled(true);
                    toolbar.setLogo(R.mipmap.app_logo_home);
                    Logger.debug(TAG, "onTabReSelected - nav_home");
                    break;
                case R.id.nav_movies:
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                    toolbar.setTitle(getResources().getString(R.string.movies));
                    Logger.debug(TAG, "onTabReSelected - nav_movies");
                    break;
                case R.id.nav_tvshows:
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                    toolbar.setTitle(getResources().getString(R.string.tvshows));
                    Logger.debug(TAG, "onTabReselected - nav_tvshows");
                    break;
                case R.id.nav_account:
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                    toolbar.setTitle(getResources().getString(R.string.account));
                    Logger.debug(TAG, "onTabReSelected - nav_account");
                    break;
            }

        }
    };

    /**
     * The home item (Movie, Show, Section or Banner) clicked last and not yet tracked, or null.
     * Home clicks are tracked as they happen, so none is left pending here.
     */
    public Object getClickedItem() {
        return clickedItem;
    }

    /**
     * False before initViews assigns the view and whenever the view is hidden or gone.
     */
    public boolean isMiniControllerVisible(){
        return castMiniController!=null && castMiniController.getVisibility()==View.VISIBLE;
    }

    /**
     * Adapter for pager view
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: index i of titles is the title of the fragment at index i, and both grow
         * only through addFragment.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws for a position outside the added range; callers in this class pass 0 to 3
            // only.
            return fragments.get(position);
        }

        /**
         * After a recreation the pager shows the fragments the manager restored, not the ones
         * added here, so those take their places.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to drop and re-add the page on notifyDataSetChanged.
            // Movies and TV shows pages get it only while filtered, the account page every time,
            // and the home page never.
            if (object instanceof MoviesFragment && ((MoviesFragment) object).filterApplied)
                return POSITION_NONE;
            else if (object instanceof TvShowsFragment && ((TvShowsFragment) object).filtersApplied)
                return POSITION_NONE;
            else if (object instanceof AccountFragment )
                return POSITION_NONE;
            else
                return super.getItemPosition(object);
        }
    }

    /**
     * Only start and end react. Rebuilding the options menu lets the media route button reflect
     * the session state; the stored castSession field is not updated here.
     */
    private class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session e) {

        }

        @Override
        public void onSessionStarted(Session e, String s) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session e, int i) {

        }

        @Override
        public void onSessionEnding(Session e) {

        }

        @Override
        public void onSessionEnded(Session e, int i) {
            invalidateOptionsMenu();
            // refreshCurrentPage runs 500 ms after the end, so the fragments receive the mini
            // controller's visibility as it is at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentPage();
                }
            }, 500);
        }

        @Override
        public void onSessionResuming(Session e, String s) {

        }

        @Override
        public void onSessionResumed(Session e, boolean b) {

        }

        @Override
        public void onSessionResumeFailed(Session e, int i) {

        }

        @Override
        public void onSessionSuspended(Session e, int i) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause.
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        // castSession is refetched only when it was already non-null and connected. A null
        // value from onCreate stays null here.
        if (castSession != null && castSession.isConnected()) {
            // When the condition holds, the session is read again from the session manager,
            // replacing any session held from before the pause.
            castSession = castContext.getSessionManager().getCurrentCastSession();
        }
    }

    /**
     * Only ever sets the connected padding of 260 pixels and never lowers it, so it repeats what
     * initViews has already done for a connected session.
     */
    private void applyCastPadding(){
        if(castSession!=null && castSession.isConnected()){
            viewPager.setPadding(0,0,0,260);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The Cast helper binds the media route button to the menu item declared in the inflated
        // menu.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item starts another screen, with a fade transition; every item, handled
        // or not, is reported as consumed by returning true.
        switch(item.getItemId()) {
            case R.id.search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
        return true;
    }
}
