/*
 * Shows a paged grid of movies loaded from a list endpoint and lets the user change the sort
 * order, category filter and genre filter. When the view is built, setupViews clears the paging
 * and filter state and loadSortItems picks the first stored sort option. loadMovies sends a
 * request, and onResult parses the reply, appends the movies and lets populateMovies either
 * install or update the adapter. The shared fields lastIndex and hasMore tie the pieces together:
 * each reply stores the next cursor, and the scroll listener requests the next page only while
 * hasMore is set. A sort choice (onItemAction), a filter result (onActivityResult) and a swipe
 * refresh each reset the paging to the start and load again.
 */
package com.evberen.yuppflix.ui.moviedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesFragment extends Fragment implements ResponseCallback, ItemSelectionListener, ItemClickListener {

    private static final String TAG = MoviesFragment.class.getSimpleName();
    private AppPreferences prefs;
    private Activity activity;
    private RequestManager moviesRequest;
    private ArrayList<Movie> movies = new ArrayList<>();
    private LinearLayout sortMenuContainer, categoryMenuContainer, genreMenuContainer;
    private YuppTextView sortMechanism, appliedCategories, appliedGenres, contentNotAvailable;
    private SectionListController adapter;
    private RecyclerView moviesRecyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private Data data;
    /**
     * Base number of rows fetched per page; it is multiplied by columnCount to get pageSize.
     */
    private final int itemsPerRowBase = 9;
    private int columnCount = 3;

    /**
     * Evaluated once when the instance is built, while columnCount is still 3, so pageSize is 3 *
     * 9 = 27 even after tablets switch to 4 columns.
     */
    private final int pageSize = (columnCount * itemsPerRowBase);
    /**
     * Paging cursor sent as last_index. -1 asks for the first page, and each successful reply
     * replaces it with the reply's lastIndex.
     */
    private int lastIndex = -1;
    /**
     * Set only when a reply holds exactly pageSize movies. The scroll listener clears it before it
     * schedules a load, so at most one next-page request is pending.
     */
    private boolean hasMore = false;
    /**
     * Position in sortItems of the active sort. It starts at 0, which matches the entry
     * loadSortItems applies.
     */
    private int sortIndex = 0;
    /**
     * Value of the sort query parameter. It stays "latest" until loadSortItems or a sort choice
     * replaces it.
     */
    private String sortCode = "latest";
    private ArrayList<Item> sortItems = new ArrayList<Item>();
    /**
     * Set by a swipe and consumed by resetForRefresh, so the old list stays on screen until a new
     * reply is parsed.
     */
    private boolean isRefresh = false;
    private String categoryFilter = null, genreFilter = null;
    public boolean filterApplied = false;

    @Override
    public void onAttach(Context context) {
        // Everything created here must exist before onCreate, because setUserVisibleHint there may
        // call loadMovies, which needs prefs and moviesRequest.
        super.onAttach(context);
        this.activity = getActivity();
        this.prefs = AppPreferences.getInstance(context);
        this.adapter = new SectionListController(context);
        this.moviesRequest = new RequestManager(activity, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the activity attached and no movies yet, this fires the first request at creation
        // time, using whatever sortCode and filters hold at that moment.
        this.setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_movies, container, false);

        // Must run before loadSortItems, which writes the first sort title into sortMechanism.
        setupViews((ViewGroup) view);

        loadSortItems();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipes are ignored while the progress bar shows, which is the case during a sort
                // or filter reload.
                if (!(progressBar != null && progressBar.getVisibility() == View.VISIBLE)) {
                    isRefresh = true;
                    // Only the cursor is reset here. The list itself is cleared in resetForRefresh
                    // when the reply arrives.
                    if(lastIndex > -1) {
                        lastIndex = -1;
                    }
                    loadMovies();
                }
            }
        });
        swipeRefresh.setProgressBackgroundColorSchemeColor(getActivity().getResources().getColor(R.color.greyish));
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.bloodOrange));
        return view;
    }

    /**
     * Called at the start of parsing a non-failure reply and does nothing unless a swipe set
     * isRefresh. It clears the flag afterwards, so later pages append instead of replacing the
     * list.
     */
    private void resetForRefresh() {
        if (isRefresh) {
            if (movies != null) {
                movies.clear();
            }
            if (adapter != null) {
                adapter.resetAdapter(Type.movie.toString());
                if (adapter.getMovieAdapter() != null) {
                    adapter.getMovieAdapter().setHasFooter(false);
                }
            }
            if (contentNotAvailable != null) {
                contentNotAvailable.setVisibility(View.GONE);
            }
            isRefresh = false;
        }
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    /**
     * Runs on every view creation and puts the fragment back to an empty list, first sort index,
     * no filters and no cursor. It also blanks the filters stored in prefs. sortCode is not reset
     * here; loadSortItems sets it right after.
     */
    private void setupViews(ViewGroup fragmentView) {

        sortMenuContainer = (LinearLayout) fragmentView.findViewById(R.id.sortMenuContainer);
        sortMechanism = (YuppTextView) fragmentView.findViewById(R.id.sortMechanism);
        sortMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("Hey u are clicking on sort", "u did right?");
                AppUtils.showSortDialog(activity, activity.getString(R.string.sort), sortItems, sortIndex, Type.sortMenuAlertDialog.toString(), MoviesFragment.this);
            }
        });

        // Tablets get 4 columns, but pageSize keeps the value computed from 3 columns.
        if (isTablet()) {
            columnCount = 4;
        }

        categoryMenuContainer = (LinearLayout) fragmentView.findViewById(R.id.categoryMenuContainer);
        appliedCategories = (YuppTextView) fragmentView.findViewById(R.id.appliedCategories);
        categoryMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance(activity).openContentForResult(Type.movie_filter_category.toString(), R.anim.right_to_left, R.anim.left_to_right, MoviesFragment.this);
            }
        });

        genreMenuContainer = (LinearLayout) fragmentView.findViewById(R.id.genreMenuContainer);
        appliedGenres = (YuppTextView) fragmentView.findViewById(R.id.appliedGenres);
        genreMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance(activity).openContentForResult(Type.movie_filter_genres.toString(), R.anim.right_to_left, R.anim.left_to_right, MoviesFragment.this);
            }
        });

        moviesRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.allMoviesRecyclerView);

        moviesRecyclerView.setHasFixedSize(true);
        moviesRecyclerView.addOnScrollListener(scrollListener);
        contentNotAvailable = (YuppTextView) fragmentView.findViewById(R.id.contentnotavailable);
        contentNotAvailable.setVisibility(View.GONE);
        progressBar = (ProgressBar) (fragmentView.findViewById(R.id.progressBar));
        if (movies != null) {
            movies.clear();
        }
        if (adapter != null) {
            adapter.resetAdapter(Type.movie.toString());
        }
        if(lastIndex > -1){
            lastIndex = -1;
        }
        // A null layout manager makes populateMovies take its first-page path and install the
        // adapter again on the new RecyclerView.
        if(gridLayoutManager != null){
            gridLayoutManager = null;
        }
        hasMore = false;
        filterApplied = false;
        categoryFilter = "";
        genreFilter = "";
        prefs.setMoviesCategoryFilter("");
        prefs.setMoviesGenreFilter("");
        sortIndex = 0;
    }

    public boolean isTablet() {
        // Either large or xlarge counts as a tablet.
        boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Parses the sort options stored in prefs as a JSON array and applies the first one. Any
     * failure, including an empty array where get(0) throws, is only printed; sortCode then keeps
     * its previous value, and sortItems holds the parsed list if parsing itself succeeded.
     */
    private void loadSortItems() {
        try {
            String sortItemsResponse = prefs.getMoviesSortFilterArray();
            JSONArray jsonArray = new JSONArray(sortItemsResponse);
            sortItems = ApiClient.getInstance().parseList(jsonArray, Item.class);
            sortCode = sortItems.get(0).getCode();
            sortMechanism.setText(sortItems.get(0).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.debug(TAG, "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is visible, attached and still empty, so becoming visible
        // again with a filled list triggers no request.
        if (isVisibleToUser && getActivity() != null) {
            if (movies.size() == 0) {
                loadMovies();
            }
        }
    }

    public void setRefreshingState(boolean refreshing) {
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request so no reply is delivered after the fragment is destroyed.
        moviesRequest.cancelTask();
        super.onDestroy();
    }

    /**
     * Builds the request from the page size, sort, country, language, cursor and any non-blank
     * filters. For example, sort "latest", cursor -1 and category "Action,Drama" give
     * "...&count=27&sort=latest&country=..&lang=..&last_index=-1&sections=Action,Drama". The reply
     * comes back through onResult.
     */
    private void loadMovies() {
        String filterString = "";
        if (categoryFilter != null && categoryFilter.trim().length() > 0) {
            filterString = filterString + "&sections=" + categoryFilter;
        }
        if (genreFilter != null && genreFilter.trim().length() > 0) {
            filterString = filterString + "&genres=" + genreFilter;
        }
        String url = "https://api.streaming.example/api/v1/movies/list?&count=" + pageSize + "&sort=" + sortCode + "&country=" + prefs.getCountryCode() + "&lang=" + prefs.getSessionLanguageFilter() + "&last_index=" + lastIndex + filterString;
        // Spaces in the filters were already turned into %20 by onActivityResult.
        moviesRequest.requestGet(url);
    }

    @Override
    public void onItemClicked(Object item, int position) {
        if(item instanceof Movie){
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(AnalyticsTracker.MOVIE_NAME, ((Movie) item).getName());
            hashMap.put(AnalyticsTracker.MOVIE_ID, ((Movie) item).getId() + "");
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.MOVIE_CLICKED, hashMap);
            // The source label uses the title at sortIndex, or the sort code while no sort list
            // was loaded.
            Navigator.getInstance(activity).openDetails(Type.movie.toString(), ((Movie) item).getCode()
                    , "yuppflix_movie_" + (sortItems.isEmpty() ? sortCode : sortItems.get(sortIndex).getTitle()));
        }
    }

    @Override
    public void onResult(String jsonResponse, final int statusCode) {

        Logger.debug(TAG, "mResponse - " + jsonResponse);

        // When a page is already shown, grid spans are switched off before the reply is handled.
        // populateMovies switches them back on only while more pages may follow.
        if (movies.size() != 0) {
            adapter.disableGridSpans(moviesRecyclerView, Type.movie.toString());
        }

        if (getActivity() != null && statusCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            swipeRefresh.setRefreshing(false);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("-1")) {
                try {
                    // Placed inside the success branch so a failed refresh keeps the old items
                    // visible.
                    resetForRefresh();
                    JSONObject mObj = new JSONObject(jsonResponse);
                    if (mObj != null && mObj.has("count")) {
                        // An empty page ends paging. This branch returns early, so it hides the
                        // progress bar and stops the swipe spinner itself.
                        if (mObj.getInt("count") == 0) {
                            hasMore = false;
                            progressBar.setVisibility(View.GONE);
                            if (movies != null && movies.size() == 0) {
                                contentNotAvailable.setVisibility(View.VISIBLE);
                            }
                            swipeRefresh.setRefreshing(false);
                            return;
                        }
                        // a full page means more items may follow
                        if (mObj.getInt("count") == pageSize) {
                            hasMore = true;
                        }
                        // The server's cursor is stored for the next request, whether or not this
                        // page was full.
                        lastIndex = mObj.getInt("lastIndex");
                        Logger.debug(TAG, "lastIndex - " + lastIndex);
                        // The parsed page is kept in the data field because populateMovies reads
                        // it from there.
                        data = (Data) ApiClient.getInstance().parseObject(mObj, Data.class);
                        // Movies are appended, so the list accumulates across pages until one of
                        // the resets clears it.
                        if (data != null && data.getCount() > 0) {
                            contentNotAvailable.setVisibility(View.GONE);
                            movies.addAll(data.getMovies());
                            populateMovies();
                        } else {
                            if (movies != null && movies.size() == 0) {
                                contentNotAvailable.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Logger.debug(TAG, "else part");
                        if (movies != null && movies.size() == 0) {
                            contentNotAvailable.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (movies != null && movies.size() == 0) {
                    contentNotAvailable.setVisibility(View.VISIBLE);
                }
            }
            // Reached after a parse exception as well, so the spinners never stay on after a
            // reply.
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Checked on every scroll event. It reads gridLayoutManager, which populateMovies fetches from
     * the RecyclerView after the first page is installed.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = gridLayoutManager.getItemCount();
            int lastvisibleitemposition = gridLayoutManager.findLastCompletelyVisibleItemPosition();

            // Triggers when the adapter's last position is completely visible. For example, with
            // 28 positions, position 27 must be fully on screen.
            if (hasMore && lastvisibleitemposition == visibleItemCount -1) {
                // Cleared before the delay, so further scroll events during that second cannot
                // queue duplicate loads.
                hasMore = false;
                // A Handler created here uses the looper of the thread running onScrolled, so the
                // delayed loadMovies runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMovies();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Chooses between installing the adapter and updating it. For example, the first 27 movies
     * with no layout manager install it; a second page brings the count to 54 and goes to
     * updateData. After a refresh the list may be short again, but gridLayoutManager is still set,
     * so updateData is used then as well.
     */
    private void populateMovies() {
        Logger.debug(TAG, "populateAllMovies");

        if (movies.size() <= pageSize && gridLayoutManager == null) {

            adapter.setSpanConfig(1, columnCount);

            adapter.setAdapterForType(moviesRecyclerView, Type.movie.toString(), data, this);

            adapter.getMovieAdapter().setHasFooter(true);

            // The layout manager is read after setAdapterForType, which takes care of the
            // RecyclerView's setup. The cast requires it to be a GridLayoutManager.
            gridLayoutManager = (GridLayoutManager) moviesRecyclerView.getLayoutManager();
        } else {

            adapter.updateData(Type.movie.toString(), data);
            adapter.getMovieAdapter().setHasFooter(true);
        }
        if (hasMore) {
            adapter.applyGridSpans(moviesRecyclerView, Type.movie.toString());
        }
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemAction(String itemType, int itemId) {
        if (sortIndex != itemId) {
            sortMechanism.setText(sortItems.get(itemId).getTitle());
            sortIndex = itemId;
            contentNotAvailable.setVisibility(View.GONE);
            sortCode = itemType;
            adapter.resetAdapter(Type.movie.toString());
            lastIndex = -1;
            movies.clear();
            filterApplied = true;
            // A visible progress bar also blocks swipe refresh until the reply hides it.
            progressBar.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.disableGridSpans(moviesRecyclerView, Type.movie.toString());
            }
            logSortEvent(itemId);
            loadMovies();
        }
    }

    /**
     * Sends the sort title as both attribute key and value, plus a separate event whose name is
     * the prefix followed by the title.
     */
    private void logSortEvent(int itemId) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(sortItems.get(itemId).getTitle(), sortItems.get(itemId).getTitle());
        AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.SORT_EVENT, hashMap);
        AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.SORT_BY_PREFIX + sortItems.get(itemId).getTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            adapter.resetAdapter(Type.movie.toString());
            lastIndex = -1;
            movies.clear();
            contentNotAvailable.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.disableGridSpans(moviesRecyclerView, Type.movie.toString());
            }
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.VISIBLE);

            if (data != null && data.getStringExtra("itemtype") != null) {
                if (data.getStringExtra("itemtype").equalsIgnoreCase(Type.movie_filter_category.toString())) {
                    categoryFilter = data.getStringExtra("filters");
                    // A trailing comma is trimmed, so "Action,Drama," becomes "Action,Drama".
                    if (categoryFilter.endsWith(",")) {
                        categoryFilter = categoryFilter.substring(0, categoryFilter.length() - 1);
                    }
                    // The value is saved and shown with plain spaces before the URL encoding
                    // below.
                    applyFilter(Type.movie_filter_category, categoryFilter);
                    if (categoryFilter.equalsIgnoreCase("")) {
                        appliedCategories.setText("Apply Categories");
                    } else {
                        appliedCategories.setText(categoryFilter);
                    }
                    // Encodes spaces for the query string only, so "Sci Fi" becomes "Sci%20Fi". An
                    // empty value shows the placeholder label, and loadMovies then leaves out the
                    // parameter.
                    categoryFilter = categoryFilter.replaceAll(" ", "%20");
                }

                if (data.getStringExtra("itemtype").equalsIgnoreCase(Type.movie_filter_genres.toString())) {
                    genreFilter = data.getStringExtra("filters");
                    if (genreFilter.endsWith(",")) {
                        genreFilter = genreFilter.substring(0, genreFilter.length() - 1);
                    }

                    applyFilter(Type.movie_filter_genres, genreFilter);

                    if (genreFilter.equalsIgnoreCase("")) {
                        appliedGenres.setText("Apply Genres");
                    } else {
                        appliedGenres.setText(genreFilter);
                    }
                    genreFilter = genreFilter.replaceAll(" ", "%20");

                }
            }
            filterApplied = true;
            loadMovies();
        }
    }

    /**
     * Saves the value into the pref that matches the filter type by name. A null value saves
     * nothing, and any other type is ignored.
     */
    public void applyFilter(Type type, String value) {
        if (value != null) {
            if (type.toString().equalsIgnoreCase(Type.movie_filter_category.toString())) {
                prefs.setMoviesCategoryFilter(value);
            }
            if (type.toString().equalsIgnoreCase(Type.movie_filter_genres.toString())) {
                prefs.setMoviesGenreFilter(value);
            }
        }
    }
}
