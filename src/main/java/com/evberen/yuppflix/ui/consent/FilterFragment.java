/*
 * Lets the user pick category or genre filters for movies or TV shows and returns the choice to
 * the host activity. onCreateView reads itemType from the arguments, titles the action bar and
 * checks that the matching filter string stored in AppPreferences is long enough; if so,
 * SectionListController fills the RecyclerView and the apply and clear buttons are wired,
 * otherwise a no-content message is shown. Apply joins the selected codes, reports them to
 * analytics, puts itemType and the joined string into a result intent and finishes the activity
 * with RESULT_OK.
 */
package com.evberen.yuppflix.ui.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the category or genre filters for movies and TV shows.
 */
public class FilterFragment extends Fragment implements ItemClickListener {

    private static final String TAG = FilterFragment.class.getSimpleName();

    private Activity activity;
    private SectionListController filterAdapter;
    private RecyclerView filterRecyclerView;
    private Button clearButton;
    private Button applyButton;
    private String itemType;
    private TextView noContentText;
    private AppPreferences appSettings;
    /**
     * Kept between apply taps: reset before each join, and left as it was when the adapter returns
     * a null list.
     */
    private String selectedFilters = "";

    @Override
    public void onAttach(Context context) {
        Logger.debug(TAG, "onAttach");
        super.onAttach(context);
        activity = getActivity();
        appSettings = AppPreferences.getInstance(context);
        // Created at attach time so it exists before onCreateView hands it the RecyclerView.
        filterAdapter = new SectionListController(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter menu is not inflated.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        filterRecyclerView = (RecyclerView) view.findViewById(R.id.filterRecyclerView);
        clearButton = (Button) view.findViewById(R.id.clearActionButton);
        applyButton = (Button) view.findViewById(R.id.applyActionButton);
        noContentText = (TextView) view.findViewById(R.id.nocontent);
        noContentText.setVisibility(View.INVISIBLE);

        // Arguments must be set and hold "itemType"; with a null or empty value the view comes
        // back with no list, no title and no button handlers.
        itemType = getArguments().getString("itemType");

        if (itemType != null && itemType.length() > 0) {
            configureActionBar();
            if (hasValidSelection()) {
                filterAdapter.setSpanConfig(1, 2);
                filterAdapter.setAdapterForType(filterRecyclerView, itemType, null, FilterFragment.this);

                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("itemtype", itemType);
                        List<String> selectedFiltersList = filterAdapter.getFilterAdapter().getSelectedCodes();
                        if (selectedFiltersList != null) {
                            // join the selected filters into a comma-separated string
                            selectedFilters = "";
                            for (String category : selectedFiltersList) {
                                // Each code gets a trailing comma: codes "12" and "7" give
                                // "12,7,", and an empty list gives an empty string that is still
                                // returned with RESULT_OK.
                                selectedFilters += category + ",";
                            }
                            trackFilterSelection(selectedFiltersList);
                        }
                        // The caller gets the item type under "itemtype" and the joined codes
                        // under "filters", and the activity finishes right after.
                        returnIntent.putExtra("filters", selectedFilters);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                });

                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the adapter's selection only; nothing reaches the activity until
                        // apply is tapped.
                        filterAdapter.getFilterAdapter().clearSelection();
                    }
                });
            } else {
                noContentText.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void trackFilterSelection(List<String> selectedFiltersList) {
        if (selectedFiltersList != null) {
            // Each selected code is both key and value in the attribute map, so duplicate codes
            // collapse into one entry.
            HashMap<String, String> events = new HashMap<>();
            String localyticsKey = "", analyticsKey = "";

            // Types outside the four filter cases leave both keys empty, and the length check
            // below then skips tagging.
            switch (AppUtils.parseType(itemType)) {
                case movie_filter_category:
                    localyticsKey = AnalyticsTracker.moviesPageCategories;
                    analyticsKey = AnalyticsTracker.moviesCategories;

                    break;

                case tvshows_filter_category:
                    localyticsKey = AnalyticsTracker.tvShowsPageCategories;
                    analyticsKey = AnalyticsTracker.tvShowsCategories;
                    break;

                case movie_filter_genres:
                    localyticsKey = AnalyticsTracker.moviesPageGenres;
                    analyticsKey = AnalyticsTracker.moviesGenres;
                    break;

                case tvshows_filter_genres:
                    localyticsKey = AnalyticsTracker.tvShowsPageGenres;
                    analyticsKey = AnalyticsTracker.tvShowsGenres;
                    break;

                default:
                    break;
            }

            for (int i = 0; i < selectedFiltersList.size(); i++) {
                events.put(selectedFiltersList.get(i), selectedFiltersList.get(i));
            }
            // True only when a known type set the keys; both events then get the same attribute
            // map.
            if (localyticsKey.length() > 1) {
                AnalyticsTracker.getInstance().tagEventWithAttributes(localyticsKey, events);
                AnalyticsTracker.getInstance().tagEventWithAttributes(analyticsKey, events);
            }
        }

    }

    private boolean hasValidSelection() {
        // Types outside the four filter cases keep this default true, so they go on to load the
        // adapter.
        boolean isOkay = true;
        int length = 0;
        switch (AppUtils.parseType(itemType)) {
            case movie_filter_category:
                String catsm = appSettings.getMoviesCategoryFilterArray();
                // A stored filter string is valid only with more than two characters after
                // trimming, e.g. a two-character value fails and the no-content text shows.
                length = catsm.trim().length();
                isOkay = (catsm != null && length > 2) ? true : false;
                break;
            case tvshows_filter_category:
                String catst = appSettings.getTvShowsCategoryFilterArray();
                length = catst.trim().length();
                isOkay = (catst != null && length > 2) ? true : false;
                break;
            case movie_filter_genres:
                String gensm = appSettings.getMoviesGenreFilterArray();
                length = gensm.trim().length();
                isOkay = (gensm != null && length > 2) ? true : false;
                break;
            case tvshows_filter_genres:
                String gensts = appSettings.getTvShowsGenreFilterArray();
                length = gensts.trim().length();
                isOkay = (gensts != null && length > 2) ? true : false;
                break;

            default:
                break;
        }
        return isOkay;
    }

    @Override
    public void onItemClicked(Object dataObject, int position) {
    }

    private void configureActionBar() {
        // The host must be an AppCompatActivity with a support action bar; the up arrow is turned
        // off, the title is categories or genres by type, and other types keep the current title.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        switch (AppUtils.parseType(itemType)) {
            case movie_filter_category:
            case tvshows_filter_category:
                actionBar.setTitle(R.string.categories);
                break;
            case movie_filter_genres:
            case tvshows_filter_genres:
                actionBar.setTitle(R.string.genres);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
