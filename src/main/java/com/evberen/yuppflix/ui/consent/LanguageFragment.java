/*
 * Shows a grid of languages the user can pick and acts on the picks according to the "itemType"
 * argument. The list comes either from a list cached in AppPreferences or from a server fetch.
 * onCreateView builds the screen and either binds the adapter at once or starts a GET, whose reply
 * reaches onResult to be parsed, cached and bound. The done button joins the selected item codes
 * into selectedCodes. The plain filter case stores them locally and leaves, while the signup and
 * account-preferences cases post them and finish inside preferencesCallback, which reads
 * selectedCodes back.
 */
package com.evberen.yuppflix.ui.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback for the language fetch through onResult, while the preferences post uses
 * the separate preferencesCallback so the two replies take different paths; the item click handler
 * does nothing.
 */
public class LanguageFragment extends Fragment implements ResponseCallback, ItemClickListener {

    private static final String TAG = LanguageFragment.class.getSimpleName();

    private RecyclerView languageList;
    private GridLayoutManager layoutManager;
    private Button clearButton;
    private Button doneButton;
    private TextView languageText;
    private String itemType;
    private Activity activity;
    private SectionListController adapter;
    private List<Item> languages;
    private RequestManager languageRequest;
    private ProgressBar progressBar;
    private TextView noLanguagesText;
    private int spanCount = 2;
    private RequestManager preferencesRequest;

    /**
     * Rebuilt on every done click and read again by preferencesCallback when the server answers,
     * so its value at reply time is what gets saved as the preferred language.
     */
    private String selectedCodes = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the Toasts shown from preferencesCallback.
        this.activity = getActivity();
        // Created in onAttach because onCreateView configures the adapter right away, and the
        // fragment lifecycle runs onAttach first.
        adapter = new SectionListController(context);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending language fetch or preferences update so neither callback runs after
        // the fragment is gone.
        if (languageRequest != null) languageRequest.cancelTask();
        if (preferencesRequest != null) preferencesRequest.cancelTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_language, container, false);
        languageList = (RecyclerView) rootView.findViewById(R.id.languageList);
        adapter.setSpanConfig(1, spanCount);
        // The cast expects the layout to have set a GridLayoutManager on the list; any other
        // manager type would throw ClassCastException here.
        layoutManager = (GridLayoutManager) languageList.getLayoutManager();
        languageText = (TextView) rootView.findViewById(R.id.languageText);
        clearButton = (Button) rootView.findViewById(R.id.clearLanguages);
        doneButton = (Button) rootView.findViewById(R.id.doneLanguages);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        noLanguagesText = (TextView)rootView.findViewById(R.id.nolanguages);
        noLanguagesText.setVisibility(View.INVISIBLE);
        Bundle args = getArguments();
        // The fragment must be created with arguments; itemType chooses the button labels, the
        // done action, the visibility of languageText and the analytics events.
        itemType = args.getString("itemType");

        if(itemType != null && itemType.length()>0) {
            if (itemType.equalsIgnoreCase(Type.nav_language_fromsignup.toString())) {
                clearButton.setText("Skip");
                doneButton.setText("Next");
            }
        }
        // A cached list skips the network entirely; the adapter is then bound at once with null as
        // its third argument.
        languages = AppPreferences.getInstance(getActivity()).getCompleteLanguagesList();
        if (languages != null) {
            progressBar.setVisibility(View.GONE);
            adapter.setAdapterForType(languageList, itemType, null, this);
            if (itemType.equalsIgnoreCase(Type.nav_language_fromsignup.toString())) {
                languageText.setVisibility(View.VISIBLE);
            }
        }else {
            // No cached list yet: fetch the languages from the server
            languageRequest = new RequestManager(getActivity(), this);
            languageRequest.requestGet("https://api.streaming.example/media/app/api/v1/static/content/languages");
            // Starts empty so onResult can append the parsed items to it.
            languages = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
            noLanguagesText.setVisibility(View.GONE);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an item type or a bound language adapter there is nothing to read, so
                // the click is ignored.
                if (itemType == null || adapter == null || adapter.getLanguageAdapter() == null) return;
                List<Item> languages = adapter.getLanguageAdapter().getItems();
                selectedCodes = "";
                for (int i = 0; i < languages.size(); i++) {
                    Item item = languages.get(i);
                    if (item.getIsselected()) {
                        // Example: selected items with codes "en" and "hi" build "en,hi,", which
                        // the trim below turns into "en,hi"; with no selection the string stays
                        // empty.
                        selectedCodes += item.getCode().toString() + ",";
                    }
                }
                if (selectedCodes != null && selectedCodes.endsWith(",")) {
                    selectedCodes = selectedCodes.substring(0, selectedCodes.length() - 1);
                }

                // Only these three types act; any other parsed type makes the done button do
                // nothing.
                switch (AppUtils.parseType(itemType)) {
                    // The filter is stored only in the session preferences with no server call,
                    // then home opens, the event is tracked and the activity finishes.
                    case nav_language: {
                        AppPreferences.getInstance(getActivity()).setSessionLanguageFilter(selectedCodes);
                        Navigator.getInstance(getActivity()).openContent(Type.nav_home.toString());
                        trackSelectedLanguages(AnalyticsTracker.languages,languages);
                        getActivity().finish();
                        break;
                    }
                    case nav_language_fromsignup:{
                        // The reply goes to preferencesCallback, and the progress bar stays
                        // visible until it arrives. Analytics is tagged right after sending,
                        // before the server confirms.
                        preferencesRequest = new RequestManager(getActivity(), preferencesCallback);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("lang",selectedCodes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        preferencesRequest.requestJson(jsonObject, "https://api.streaming.example/auth/api/v1/viewer/preferences/update");
                        progressBar.setVisibility(View.VISIBLE);
                        trackSelectedLanguages(AnalyticsTracker.languagePreferences,languages);
                        break;
                    }
                    // Sends the same request as the signup case; the two paths differ only in what
                    // preferencesCallback does after success.
                    case nav_language_fromAccountPreferences:{
                        preferencesRequest = new RequestManager(getActivity(), preferencesCallback);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("lang",selectedCodes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        preferencesRequest.requestJson(jsonObject, "https://api.streaming.example/auth/api/v1/viewer/preferences/update");
                        progressBar.setVisibility(View.VISIBLE);
                        trackSelectedLanguages(AnalyticsTracker.languagePreferences,languages);
                        break;
                    }

                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // From signup this button acts as Skip and opens genres without saving
                    // anything. In every case the selection is then cleared; the catch also covers
                    // a null itemType.
                    if (itemType.equalsIgnoreCase(Type.nav_language_fromsignup.toString())) {
                        Navigator.getInstance(getActivity()).openContent(Type.nav_genres.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adapter == null || adapter.getLanguageAdapter() == null) return;
                adapter.getLanguageAdapter().clearSelection();
            }
        });

        return rootView;
    }

    @Override
    public void onItemClicked(Object obj, int action_id) {

    }

    @Override
    public void onResult(String result, int status_code) {
        // Hidden first so that every outcome below, including errors, ends the loading state.
        progressBar.setVisibility(View.GONE);
        // The session-expired code comes from resources; in that case the dialog is shown and the
        // list is left as is.
        if(status_code == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)){
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(),null);
        }else if(result != null && !result.equalsIgnoreCase("-1")){
            try {
                JSONObject json = new JSONObject(result);
                // The loop is bounded by the "count" field, not by the array length. If count is
                // larger, getJSONObject throws; the catch below then neither caches nor shows the
                // partial list, so the next opening fetches again.
                int count = Integer.parseInt(json.getString("count"));
                JSONArray JSubarray = json.getJSONArray("languages");
                if (languages == null) {
                    languages = new ArrayList<>();
                }
                for (int i = 0; i < count; i++) { // Walk through the Array.
                    Item item = new Item();
                    JSONObject JElement = JSubarray.getJSONObject(i);
                    // optString yields an empty string for a missing key, so entries without code
                    // or name are still added.
                    item.setCode(JElement.optString("code"));
                    item.setTitle(JElement.optString("name"));
                    languages.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                noLanguagesText.setVisibility(View.VISIBLE);
                return;
            }
            if (languages != null) {
                if(itemType.equalsIgnoreCase(Type.nav_language_fromsignup.toString())){
                    languageText.setVisibility(View.VISIBLE);
                }
                // Caching the parsed list lets the next onCreateView skip the fetch.
                AppPreferences.getInstance(getActivity()).setCompleteLanguagesList(languages);
            }
            adapter.setAdapterForType(languageList, itemType, null, this);
        } else {
            // The empty-state text appears only when no languages are loaded yet.
            if(languages == null || languages.size()<1){
                noLanguagesText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the reply to the preferences post made by the signup and account-preferences done
     * actions.
     */
    private ResponseCallback preferencesCallback = new ResponseCallback() {
        @Override
        public void onResult(String result, int status_code) {
            if(progressBar != null)progressBar.setVisibility(View.GONE);
            if(status_code == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)){
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(),null);
            }else if (result != null && !result.equalsIgnoreCase("-1")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A status of 1 counts as success: the server message is shown and
                    // selectedCodes is stored as the preferred language.
                    if (json.getInt("status") == 1) {
                        Toast.makeText(activity, (json.getJSONObject("response").getString("message")), Toast.LENGTH_SHORT).show();
                        AppPreferences.getInstance(getActivity()).setPreferredLanguage(selectedCodes);
                        // The account-preferences caller receives RESULT_OK and the activity
                        // closes; every other type moves on to the genres screen.
                        if(itemType.equalsIgnoreCase(Type.nav_language_fromAccountPreferences.toString())){
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else if (itemType.equalsIgnoreCase(Type.nav_language_fromsignup.toString())) {
                            Navigator.getInstance(getActivity()).openContent(Type.nav_genres.toString());
                        } else {
                            Navigator.getInstance(getActivity()).openContent(Type.nav_genres.toString());
                        }
                    } else if (json.has("error")) {
                        JSONObject error = json.getJSONObject("error");
                        Toast.makeText(activity, error.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Builds a map with each selected title as both key and value, so duplicate titles collapse
     * into one entry. It sends the given event, then a second event chosen by itemType: the
     * account-preferences event, or the signup event for every other type, including nav_language.
     * Example: selecting "English" and "Hindi" gives {English=English, Hindi=Hindi}, which is sent
     * under both event names.
     */
    private void trackSelectedLanguages(String tagName, List<Item> languages){
        if(languages == null) return;
        HashMap<String, String> languageattrs = new HashMap<>();
        for(int index = 0; index<languages.size(); index++){
            if(languages.get(index).getIsselected()){
                languageattrs.put(languages.get(index).getTitle(),languages.get(index).getTitle());
            }
        }
        AnalyticsTracker.getInstance().tagEventWithAttributes(tagName,languageattrs);
        if(itemType.equalsIgnoreCase(Type.nav_language_fromAccountPreferences.toString())){
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.accountPreferencesLanguages,languageattrs);
        } else {
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.signupPreferencesLanguages,languageattrs);
        }
    }
}
