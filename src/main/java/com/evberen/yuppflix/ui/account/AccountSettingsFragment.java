/*
 * Lists either the account settings or, when the "itemType" argument names the preferences type,
 * the preferences, and handles sign-out. onCreateView picks the title and list type from that
 * argument and creates the request manager. Row taps go to onItemClicked, which tags analytics and
 * then either opens a screen or posts a logout request. The logout reply reaches onResult. On
 * success it clears the stored account fields and the watch list, then fetches a fresh token
 * through tokenResponseListener, which saves session and country data and opens the account
 * screen.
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
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.util.DividerDecoration;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the account settings or preferences.
 */
public class AccountSettingsFragment extends Fragment implements ResponseCallback, ItemClickListener {
    private static final String TAG = AccountSettingsFragment.class.getSimpleName();
    private RecyclerView settingsRecyclerView;
    private Activity activity;
    private SectionListController contentLoader;
    private ProgressBar progressBar;
    /**
     * Created in onCreateView, not onAttach, so onDestroy checks it for null.
     */
    private RequestManager dataManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for titles, navigation and the divider; it is cast to ContentProviderActivity and
        // AppCompatActivity below.
        activity = getActivity();
        contentLoader = new SectionListController(context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // Casts the host to ContentProviderActivity and sets the default title before the type is
        // checked.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_account_settings, container, false);
        ((ContentProviderActivity) activity).setTitle("Account Settings");
        // Requires arguments to be set; "itemType" chooses both the title and which list the
        // controller builds.
        String itemType = getArguments().getString("itemType");
        // With a null or empty type no list is set up and the recycler view stays null, but the
        // progress bar and request manager are still created.
        if (itemType != null && itemType.length() > 0) {
            // Compared without regard to case; the preferences type only changes the title, and
            // the list goes through the same path.
            if (itemType.equalsIgnoreCase(Type.nav_preferences.toString())) {
                ((ContentProviderActivity) activity).setTitle("Preferences");
            }
            settingsRecyclerView = (RecyclerView) rootView.findViewById(R.id.accountSettingsFragmentRecyclerView);
            settingsRecyclerView.addItemDecoration(new DividerDecoration(activity, R.drawable.custom_item_divider));
            contentLoader.setOrientation(OrientationHelper.VERTICAL);
            contentLoader.setAdapterForType(settingsRecyclerView, itemType, null, this);
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Stays hidden until sign-out shows it.
        progressBar.setVisibility(View.GONE);
        // This fragment is the callback, so the logout reply comes to onResult below.
        dataManager = new RequestManager(getActivity(),this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (dataManager != null) {
            dataManager.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible needs the view to be attached and shown, so a hint given before onCreateView
        // does not set the title.
        if (this.isVisible()) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getString(R.string.account));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClicked(Object item, int position) {
        if (item instanceof String) {
            trackNavigation(item);
            switch (AppUtils.parseType((String) item)) {
                case nav_update_password:
                case nav_update_mobile_number:
                case nav_preferences:
                case nav_updated_card_info:
                    // These four types open a screen named by the row's own type string.
                    Navigator.getInstance(activity).openContent((String) item);
                    break;
                case nav_signout:

                    // The bar is hidden again at the start of onResult, on every reply.
                    progressBar.setVisibility(View.VISIBLE);
                    // Posts with a null body; the reply, including session expiry, is handled in
                    // onResult.
                    dataManager.requestPost(null,"https://api.streaming.example/auth/api/v1/logout");
                    break;
                case nav_language_fromAccountPreferences:
                    // Language and genre choices open for a result with slide animations, so the
                    // outcome returns to onActivityResult.
                    Navigator.getInstance(getActivity()).openContentForResult(Type.nav_language_fromAccountPreferences.toString(),
                            R.anim.right_to_left,
                            R.anim.left_to_right,
                            this);
                    break;
                case nav_genres_fromAccountPreferences:
                    Navigator.getInstance(getActivity()).openContentForResult(Type.nav_genres_fromAccountPreferences.toString(),
                            R.anim.right_to_left,
                            R.anim.left_to_right,
                            this);
                    break;
                case nav_activepackages:
                    Navigator.getInstance(activity).openContent((String) item);
                    break;
            }
        }
    }

    /**
     * Runs after a successful logout. Each of sessionId, country and countryCode is saved only if
     * present, parse errors are printed and skipped, and the account screen opens on every path,
     * even for a null or "-1" reply.
     */
    private ResponseCallback tokenResponseListener = new ResponseCallback() {
        @Override
        public void onResult(String response, int responseCode) {
            Logger.log(TAG, "getTokenResponseListener");
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.has("sessionId")) {
                        AppPreferences.getInstance(getActivity()).setSessionId(res.getString("sessionId"));
                    }
                    if (res.has("country")) {
                        AppPreferences.getInstance(getActivity()).setCountry(res.getString("country"));
                    }
                    if (res.has("countryCode")) {
                        AppPreferences.getInstance(getActivity()).setCountryCode(res.getString("countryCode"));
                        // The country code is saved and also passed to markOperatorCountry.
                        com.evberen.yuppflix.util.AppUtils.markOperatorCountry(res.getString("countryCode"), getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached after success, failure and parse errors alike, so the user always leaves
            // this screen after sign-out.
            Navigator.getInstance(getActivity()).openContent(Type.nav_account.toString());
        }
    };


    /**
     * Only four types send an event. Password and mobile updates use the accountEditProfile
     * prefix, while sign-out and active packages use accountSettings.
     */
    private void trackNavigation(Object item) {
        switch (AppUtils.parseType((String) item)) {
            case nav_update_password:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountEditProfile + "Update Password");
                break;
            case nav_update_mobile_number:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountEditProfile + "Update Mobilenumber");
                break;
            case nav_signout:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSettings + "Signout");
                break;
            case nav_activepackages:
                AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.accountSettings + "Active Packages");
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 999 comes back with a saved choice, the preferences list is reopened.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            Navigator.getInstance(activity).openContent(Type.nav_preferences.toString());
        }
    }

    @Override
    public void onResult(String response, int responseCode) {
        // Hidden first so the bar clears on every path, session expiry included.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Session expiry shows the shared dialog and stops, leaving stored account data untouched.
        if (responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            return;
        }
        if (response != null && !response.equalsIgnoreCase("-1")) {
            try {
                JSONObject res = new JSONObject(response);
                // Checking has("status") first means a reply without a status goes to the error
                // branch instead of throwing.
                if (res.has("status") && res.getInt("status") == 1) {
                    JSONObject resp = res.getJSONObject("response");
                    // Sign-out state is reset only when the success reply carries a message; a
                    // success without one changes nothing.
                    if (resp.has("message")) {
                        String message = resp.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        AppPreferences userPrefs = AppPreferences.getInstance(getActivity());
                        // Empties the session, user name and id, zeroes the mobile and card
                        // status, and blanks the pending mobile fields. The watch list is then
                        // cleared and a new token requested.
                        userPrefs.setSessionId("");
                        userPrefs.setUserName("");
                        userPrefs.setUserId("");
                        userPrefs.setMobileStatus(0);
                        userPrefs.setCardStatus(0);
                        userPrefs.setUpdatingMobileNumber("");
                        userPrefs.setMobileOperatorName("");
                        com.evberen.yuppflix.util.AppUtils.clearWatchList(getActivity());
                        GenericMethodUtils.getInstance(getActivity()).fetchToken(getActivity(), tokenResponseListener);
                    }
                } else if (res.has("error")) {
                    JSONObject resp = res.getJSONObject("error");
                    if (resp.has("message")) {
                        String message = resp.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A reply with neither a success status nor an error object gets the generic
                    // logout-failed text.
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.logoutfailed),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
