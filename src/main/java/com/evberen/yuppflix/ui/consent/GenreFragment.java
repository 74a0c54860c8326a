/*
 * Shows a grid of genres the viewer can pick from and saves the picked genre codes to the viewer's
 * preferences. The genre list comes from the cached copy in AppPreferences; when there is none, it
 * is fetched, parsed in onResult and cached. The Done button joins the selected codes, records
 * analytics and posts them through a second RequestManager whose responses go to
 * preferencesCallback. That callback stores the codes and then either finishes the host activity
 * or opens home, depending on the itemType argument. onDestroy cancels both request clients.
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
 * The fragment is the response callback for the genre fetch and the item click listener handed to
 * the adapter; item clicks do nothing here.
 */
public class GenreFragment extends Fragment
        implements ResponseCallback, ItemClickListener {
    private static final String TAG = GenreFragment.class.getSimpleName();
    private Activity activity;
    private AppPreferences preferences;
    private RequestManager apiClient;
    private RecyclerView genreRecyclerView;
    private ProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    /**
     * Number of grid columns, passed to setSpanConfig.
     */
    private int spanCount = 2;
    private SectionListController listController;
    private String itemType;
    private TextView genreText;
    private Button doneButton;
    private Button clearButton;
    private List<Item> genres;
    private TextView noGenresText;
    /**
     * Written by the Done handler and read again in preferencesCallback after a successful save;
     * it stays "" when nothing is selected.
     */
    private String selectedGenres = "";
    /**
     * Created on each Done click and kept in a field so onDestroy can cancel its request.
     */
    private RequestManager updateClient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        preferences = AppPreferences.getInstance(context);
        apiClient = new RequestManager(context, this);
        listController = new SectionListController(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_genre, container, false);
        genreRecyclerView = (RecyclerView) rootView.findViewById(R.id.genreList);
        setupButtons(rootView);
        listController.setSpanConfig(1, spanCount);
        // The layout manager comes from the inflated layout, so this cast requires the XML to
        // declare a GridLayoutManager.
        gridLayoutManager = (GridLayoutManager) genreRecyclerView.getLayoutManager();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        genreText = (TextView) rootView.findViewById(R.id.genreText);
        noGenresText = (TextView) rootView.findViewById(R.id.nogenres);
        noGenresText.setVisibility(View.INVISIBLE);
        // The arguments must carry "itemType". It decides whether genreText shows, which analytics
        // event fires and where the user goes after saving.
        itemType = getArguments().getString("itemType");
        // A null cache means the genres were never fetched, so the request path below runs.
        genres = preferences.getCompleteGenresList();
        if (genres == null) {
            apiClient = new RequestManager(getActivity(), this);
            apiClient.requestGet("https://api.vod.example/app/api/v1/static/content/genres");
            // Starts with an empty list so onResult can append to it and the failure branch can
            // test its size.
            genres = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
            noGenresText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            listController.setAdapterForType(genreRecyclerView, itemType, null, this);
            if (itemType.equalsIgnoreCase(Type.nav_genres.toString()))
                genreText.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request on either client before the fragment is torn down.
        if (apiClient != null)
            apiClient.cancelTask();
        if (updateClient != null)
            updateClient.cancelTask();
        super.onDestroy();
    }

    @Override
    public void onItemClicked(Object item, int position) {

    }

    @Override
    public void onResult(String value, int status) {
        progressBar.setVisibility(View.GONE);
        // The session-expired status is checked first, before the body is looked at; its value
        // comes from an integer resource.
        if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else if (value != null && !value.equalsIgnoreCase("-1")) {
            JSONObject res;
            JSONArray jGenresArray;
            try {
                res = new JSONObject(value);
                // The loop trusts count, not the array length. If count is larger, getJSONObject
                // throws past the end. Items added so far stay in genres, but the catch skips
                // caching and adapter setup and shows the no-genres message.
                int count = Integer.parseInt(res.getString("count"));
                jGenresArray = res.getJSONArray("genres");
                if (genres == null)
                    genres = new ArrayList<>();
                // Each genre maps code to code, name to title and backGroundImageUrl to image;
                // optString gives an empty string for a missing key.
                for (int i = 0; count > i; i++) {
                    Item it = new Item();
                    JSONObject genrejson = jGenresArray.getJSONObject(i);
                    it.setCode(genrejson.optString("code"));
                    it.setTitle(genrejson.optString("name"));
                    it.setImage(genrejson.optString("backGroundImageUrl"));
                    genres.add(it);
                }
                if (genres != null) {

                    if (itemType.equalsIgnoreCase(Type.nav_genres.toString()))
                        genreText.setVisibility(View.VISIBLE);
                    // Caching the parsed list lets the next onCreateView skip the network request.
                    preferences.setCompleteGenresList(genres);
                }
                listController.setAdapterForType(genreRecyclerView, itemType, null, this);

            } catch (Exception e) {
                e.printStackTrace();
                noGenresText.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure the no-genres text appears only when there is nothing to show; a list
            // that already has items keeps it hidden.
            if (genres == null || genres.size() < 1)
                noGenresText.setVisibility(View.VISIBLE);
        }
    }


    private void setupButtons(ViewGroup v) {
        doneButton = (Button) v.findViewById(R.id.doneGenre);
        clearButton = (Button) v.findViewById(R.id.cleargenre);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listController != null && listController.getGenresAdapter() != null) {

                    // Selection is read from the adapter's own list, so it reflects what the user
                    // ticked, not the cached list.
                    List<Item> itemList = listController.getGenresAdapter().getGenres();
                    if (itemList != null) {
                        // Collect the selected genre codes as a comma-separated list
                        selectedGenres = "";
                        for (int i = 0; i < itemList.size(); i++) {
                            Item item = itemList.get(i);
                            if (item.getIsselected()) {
                                selectedGenres = selectedGenres + item.getCode() + ",";
                            }
                        }
                        // Drops the trailing comma: selected codes 12 and 7 build "12,7," and end
                        // as "12,7". With no selection the string stays "".
                        if (selectedGenres != null && selectedGenres.endsWith(","))
                            selectedGenres = selectedGenres.substring(0, selectedGenres.length() - 1);

                        // Analytics fire before the request, so they are recorded even if the save
                        // fails.
                        trackGenreSelection(AnalyticsTracker.accountSettingsGenrePreferences, itemList);
                        // A separate client with its own callback sends this response to
                        // preferencesCallback instead of onResult.
                        updateClient = new RequestManager(getActivity(), preferencesCallback);
                        JSONObject post = new JSONObject();
                        try {
                            // The body is {"genres": "12,7"}: one comma-separated string, not a
                            // JSON array.
                            post.put("genres", selectedGenres);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateClient.requestJson(post, "https://api.vod.example/auth/api/v1/viewer/preferences/update");
                        // Stays visible until preferencesCallback hides it.
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // In the nav_genres flow this button also leaves for home; the selection is
                    // cleared in every flow.
                    if(itemType.equalsIgnoreCase(Type.nav_genres.toString())) {
                        Navigator.getInstance(getActivity()).openContent(Type.nav_home.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (listController != null && listController.getGenresAdapter() != null) {
                    listController.getGenresAdapter().clearSelection();
                }

            }
        });
    }
    /**
     * Builds a map of the selected titles, each title used as both key and value, so duplicate
     * titles collapse into one entry. It tags the from event, then tags the account-preferences
     * event when itemType is nav_genres_fromAccountPreferences and the signup event in every other
     * case.
     */
    private void trackGenreSelection(String from, List<Item> itemList){
        if(itemList!=null){
            HashMap<String, String> values = new HashMap<String, String>();
            for(int i =0; i< itemList.size(); i++){
                if(itemList.get(i).getIsselected()){
                    values.put(itemList.get(i).getTitle(), itemList.get(i).getTitle());
                }
            }
            AnalyticsTracker.getInstance().tagEventWithAttributes(from, values);

            if(itemType.equalsIgnoreCase(Type.nav_genres_fromAccountPreferences.toString())){
                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.accountPreferencesGenres, values);
            } else {
                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.signupPreferencesGenres, values);
            }

        }
    }

    /**
     * Handles the response to the preferences update posted by the Done button.
     */
    private ResponseCallback preferencesCallback = new ResponseCallback() {

        @Override
        public void onResult(String value, int status) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else if (value != null && !value.equalsIgnoreCase("-1")) {
                JSONObject res = null;
                try {
                    res = new JSONObject(value);

                    int code = res.getInt("status");
                    // Status 1 means success: the server message is shown and selectedGenres is
                    // stored as the preferred genre. The account-preferences flow then returns
                    // RESULT_OK and closes its activity; every other flow opens home.
                    if (code == 1) {
                        Toast.makeText(activity, res.getJSONObject("response").getString("message"), Toast.LENGTH_SHORT).show();
                        AppPreferences.getInstance(getActivity()).setPreferredGenre(selectedGenres);
                        if(itemType.equalsIgnoreCase(Type.nav_genres_fromAccountPreferences.toString())) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            Navigator.getInstance(getActivity()).openContent(Type.nav_home.toString());
                        }
                    }else if(res.has("error")){
                        Toast.makeText(activity, res.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.failed_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
