/*
 * Shows search results in a grid and opens the details screen for a tapped result. onCreateView
 * reads the "itemType" and serialized "Data" arguments, sets the column count from the item type
 * and screen size, and gives the Search to SectionListController, which builds the adapter. The
 * grid layout manager is then read back from the RecyclerView. Selection and request callbacks are
 * empty, so taps through onItemClicked are the only interaction handled here.
 */
package com.evberen.yuppflix.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchResultsFragment extends Fragment implements ResponseCallback, ItemSelectionListener, ItemClickListener {

    private static final String TAG = SearchResultsFragment.class.getSimpleName();
    private AppPreferences preferences;
    private String itemType;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // layoutManager is set by loadSearchResults, which runs in onCreateView right after
            // this listener is added.
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        }
    };
    private RecyclerView searchRecyclerView;
    private GridLayoutManager layoutManager;
    private final int defaultPageSize = 5;
    /**
     * Starts at 3 and is replaced in initViews before any adapter is built.
     */
    private int spanCount = 3;
    /**
     * Worked out once at construction with spanCount 3, so it is 5 × 3 = 15 and does not follow
     * later changes to spanCount.
     */
    private final int maxPageSize = defaultPageSize * spanCount;
    private ProgressBar progressBar;
    private int lastPosition = -1;
    private boolean isLoading = false;
    private SectionListController contentLoader;
    private Activity activity;
    private ArrayList<Movie> movies = new ArrayList<>();
    private RequestManager dataManager;
    private YuppTextView emptyView;
    private Search search;
    private int page = 0;
    private String sortOrder = "latest";
    private ArrayList<Item> items = new ArrayList<>();
    public boolean loaded = false;

    public SearchResultsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        preferences = AppPreferences.getInstance(context);
        contentLoader = new SectionListController(context);
        // This fragment is the request callback, but its onResult does nothing.
        dataManager = new RequestManager(activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // Arguments must hold "itemType" and a serialized Search under "Data"; the type sets the
        // column count.
        itemType = getArguments().getString("itemType");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_searchresults, container, false);

        search = (Search) getArguments().getSerializable("Data");
        initViews(rootView);
        loadSearchResults();
        return rootView;
    }

    @Override
    public void onStart() {
        Logger.log(TAG, "onStart");
        super.onStart();
    }

    private void initViews(ViewGroup rootView) {
        // TV-show search uses fewer, wider columns (3 on tablets, 2 on phones); other types use 4
        // or 3. This must run before loadSearchResults reads spanCount.
        if (itemType!=null && itemType.equalsIgnoreCase(Type.nav_tvshows_search.toString())) {
            if (isTablet()) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
        } else {
            if (isTablet()) {
                spanCount = 4;
            } else {
                spanCount = 3;
            }
        }
        searchRecyclerView = (RecyclerView) rootView.findViewById(R.id.allSearchRecyclerView);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.addOnScrollListener(scrollListener);

        emptyView = (YuppTextView) rootView.findViewById(R.id.contentnotavailable);
        emptyView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // Resets the controller's movie-type adapter before loadSearchResults sets a new one.
        if (contentLoader != null)
            contentLoader.resetAdapter(Type.movie.toString());
        // Cleared here and read back from the RecyclerView in loadSearchResults.
        if (layoutManager != null)
            layoutManager = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.log(TAG, "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        // Casts the host to AppCompatActivity. Nothing in this class adds to movies, so the
        // adapter is rebuilt each time the page becomes visible. A hint given before the view
        // exists is skipped: onCreateView loads the results itself.
        if (isVisibleToUser && getView() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getString(R.string.movies));
            if (movies.size() == 0) {
                loadSearchResults();
            }
        }
    }

    public boolean isTablet() {
        // Both large and xlarge screens count as tablets.
        boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void onDestroy() {
        // Called without a null check, since onAttach sets the request manager before any destroy.
        dataManager.cancelTask();
        super.onDestroy();
    }

    @Override
    public void onResult(String response, int responseCode) {

    }

    private void loadSearchResults() {
        // Passes the column count chosen in initViews, so initViews must run first.
        contentLoader.setSpanConfig(1, spanCount);
        // Always builds the movies-search list type, even for TV-show searches; itemType changes
        // only the column count.
        contentLoader.setAdapterForType(searchRecyclerView, Type.nav_movies_search.toString(),search, this);
        // The cast requires the controller to have given the RecyclerView a GridLayoutManager.
        layoutManager = (GridLayoutManager) searchRecyclerView.getLayoutManager();
    }

    @Override
    public void onItemAction(String action, int position) {

    }

    @Override
    public void onItemClicked(Object item, int position) {

        // Assumes each item is a Search.Result. An entity type of "movie" in any case opens movie
        // details, and any other value opens TV-show details, both tagged with the same source
        // string.
        if(((Search.Result) item).getParams().getEntityType().equalsIgnoreCase("movie")) {
            Navigator.getInstance(activity).openDetails(Type.movie.toString(), ((Search.Result) item).getParams().getCode(),
                    "yuppflix_search");
        }else{
            Navigator.getInstance(activity).openDetails(Type.tvshow.toString(), ((Search.Result) item).getParams().getCode(),
                    "yuppflix_search");
        }
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
