/*
 * Shows the account tab's list and keeps the stored user profile current by fetching it from the
 * server and saving its fields. onAttach creates the request manager, list controller and
 * preferences handle. onCreateView, and onResume when the host's current tab position is 3, send
 * the user-info request and find the views again. The reply comes back to onResult, which handles
 * session expiry, parses the JSON into the preferences store, rebuilds the list and hides the
 * progress bar. Row taps go to onItemClicked, which tags an analytics event and then opens the
 * screen for the row's type string.
 */
package com.evberen.yuppflix.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.util.DividerDecoration;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import org.json.JSONObject;

/**
 * Fragment that host Account related like About Account Settings, Language All ...
 */
public class AccountFragment extends Fragment implements ResponseCallback, ItemClickListener {
    private static final String TAG = AccountFragment.class.getSimpleName();
    private RecyclerView accountRecyclerView;
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Created in onAttach with this fragment as its callback, so every user-info reply arrives in
     * onResult.
     */
    private RequestManager dataManager;
    private AppPreferences userPrefs;
    /**
     * One controller is reused for each rebuild, first from initViews and again from onResult
     * after a successful fetch.
     */
    private SectionListController contentLoader;
    /**
     * Kept so initViews can find the child views again when onResume runs long after onCreateView.
     */
    private View rootView;
    private TextView dataNotAvailable;
    private RelativeLayout accountLayout;

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onAttach set the request manager.
        if (dataManager != null) {
            dataManager.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held for item clicks, the divider and the session-expired dialog, which all need the
        // host activity.
        activity = getActivity();
        userPrefs = AppPreferences.getInstance(context);
        contentLoader = new SectionListController(context);
        dataManager = new RequestManager(context,this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        // Without this, onPrepareOptionsMenu is never called and the search and cast items stay
        // visible.
        setHasOptionsMenu(true);
        // Sets the hint at creation, so the override below runs once with a true value.
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        Logger.log(TAG, "onResume");
        // Casts the host to HomeActivity and refetches only for tab position 3. The request goes
        // out first, then the views are found and the list rebuilt, and the layout stays hidden
        // behind the progress bar until onResult shows it.
        if (getActivity() != null && ((HomeActivity) getActivity()).getCurrentTabPosition() == 3) {
                fetchUserInfo();
                initViews();
                // INVISIBLE keeps the layout's space while it waits for a non-empty reply.
                accountLayout.setVisibility(View.INVISIBLE);
                showProgress();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Must be found before fetchUserInfo, which hides this view.
        dataNotAvailable = (TextView) rootView.findViewById(R.id.dataNotAvailable);
        fetchUserInfo();
        initViews();
        // Added here and not in initViews: initViews also runs on resume, and each
        // addItemDecoration call stacks one more divider on the same list.
        accountRecyclerView.addItemDecoration(new DividerDecoration(activity, R.drawable.custom_item_divider));
        return rootView;
    }

    private void initViews() {
        accountLayout = (RelativeLayout) rootView.findViewById(R.id.accountLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        accountRecyclerView = (RecyclerView) rootView.findViewById(R.id.accountFragmentRecyclerView);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        contentLoader.setOrientation(OrientationHelper.VERTICAL);
        // Builds the list for the account type with no data object and this fragment as click
        // listener, so row taps reach onItemClicked.
        contentLoader.setAdapterForType(accountRecyclerView, Type.account.toString(), null, this);
    }

    private void fetchUserInfo() {
        // Hidden before each request so the text from an earlier failure does not stay over a new
        // load.
        dataNotAvailable.setVisibility(View.GONE);
        dataManager.requestGet("https://api.streaming.example/auth/api/v1/user/info");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity != null && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search and cast route items while this tab prepares its menu.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.media_route_menu_item).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onItemClicked(Object item, int position) {
        // Handles only String items. Their text is parsed into a Type, and types with no case
        // below do nothing after tracking.
        if (item instanceof String) {
            trackNavigation(item);
            switch (AppUtils.parseType((String) item)) {
                // Sign-in opens for a result with "from" set to "Account>", so the result comes
                // back to this fragment.
                case nav_signin: {
                    Intent intent = new Intent();
                    intent.putExtra("from","Account>");
                    Navigator.getInstance(getActivity()).openContentForResult(Type.nav_account_sign_in.toString(),intent,this);
                }
                break;
                // Sign-up opens its own type with the same "from" extra but does not wait for a
                // result.
                case nav_signup: {
                    Intent intent = new Intent();
                    intent.putExtra("from","Account>");
                    Navigator.getInstance(activity).openContent((String) item,intent);
                }
                break;
                case nav_account_settings:
                case nav_value_proposition:
                case nav_language:
                    Navigator.getInstance(activity).openContent((String) item);
                    break;
                case nav_edit_profile:
                    // Edit profile opens the account-update screen type rather than its own type.
                    Navigator.getInstance(activity).openContent(Type.nav_account_update.toString());
                    break;
                case nav_ways_to_watch:
                case nav_faq:
                case nav_privacy_and_terms:
                    // These three rows open a web view keyed by the row's type string, with no
                    // extra data.
                    Navigator.getInstance(activity).openWebView((String) item, null);
                    break;
            }
        }
    }

    /**
     * Builds each event name from the accountSection prefix plus a fixed label. Sign-in and
     * sign-up send no event.
     */
    public void trackNavigation(Object item) {
        switch (AppUtils.parseType((String) item)) {
            case nav_account_settings:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "AccountSettings");
                break;
            case nav_value_proposition:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "WhyUs");
                break;
            case nav_language:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "Language");
                break;
            case nav_edit_profile:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "Edit Profile");
                break;
            case nav_ways_to_watch:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "Ways To Watch");
                break;
            case nav_faq:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "Faq's");
                break;
            case nav_privacy_and_terms:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSection + "Privacy and Terms");
                break;
        }
    }

    /**
     * Undoes showProgress by hiding the bar and clearing the window's not-touchable flag, so the
     * screen takes input again.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Does nothing before initViews has found the bar; once shown, the whole window ignores
     * touches until hideProgress.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Block touches while loading
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onResult(String response, int responseCode) {
        // Reads the session-expired code from an integer resource through the held activity.
        Logger.log(TAG, " Account fragment response received");
        // A session-expired code shows the dialog and skips the rest.
        if (responseCode == activity.getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            hideProgress();
            GenericMethodUtils.getInstance(activity).showSessionExpiredDialog(activity, null);
            return;
        }
        // A null reply or the text "-1" counts as failure and shows the no-data text.
        if (response != null && !response.equalsIgnoreCase("-1")) {
            // Shown as soon as a usable reply arrives, before parsing, so a parse failure shows
            // the layout and the no-data text together.
            accountLayout.setVisibility(View.VISIBLE);
        try {
            JSONObject res = new JSONObject(response);
                // Status 1 means success. Required fields are read with getString and getInt,
                // which throw if a field is missing. Any fields already saved stay written, the
                // list is not rebuilt, and the no-data text shows.
                if (res.getInt("status") == 1) {
                    JSONObject resp = res.getJSONObject("response");
                    userPrefs.setName(resp.getString("name"));
                    userPrefs.setUserName(resp.getString("email"));
                    userPrefs.setCardStatus(resp.getInt("cardStatus"));
                    JSONObject pref = resp.getJSONObject("preferences");
                    userPrefs.setPreferredLanguage(pref.getString("lang"));
                    userPrefs.setPreferredGenre(pref.getString("genres"));
                    userPrefs.setMobileNumber(resp.getString("mobile"));
                    userPrefs.setMobileStatus(resp.getInt("mobileStatus"));
                    userPrefs.setUserDevices(resp.getString("devices"));
                    // userId is optional; when present it is saved and also set as the analytics
                    // customer id.
                    if (resp.has("userId")) {
                        userPrefs.setUserId(resp.getString("userId"));
                        AnalyticsTracker.getInstance().setCustomerId(resp.getString("userId"));
                    }
                    // mobileUpdatable is optional, so an earlier saved value stays when it is
                    // missing.
                    if (resp.has("mobileUpdatable")) {
                        userPrefs.setShowMobileUpdate(resp.getBoolean("mobileUpdatable"));
                    }
                    // The list is rebuilt only after every required field is saved. Any status
                    // other than 1 saves nothing and shows no error text.
                    setupRecyclerView();
                }
            } catch (Exception ignored) {
                showNoData();
            }
        } else {
            showNoData();
        }
        // Runs after both the success and failure branches, and after a parse error.
        hideProgress();
    }

    /**
     * Shows the text that fetchUserInfo hides before each request.
     */
    private void showNoData() {
        dataNotAvailable.setVisibility(View.VISIBLE);
    }

}
