/*
 * Shows a paged grid of movies, an artist's movies, or TV show and episode items for the section
 * or artist code passed in the fragment arguments. initViews reads those arguments and fixes the
 * column count and page size, loadData sends a GET request for the item type, and onResult parses
 * the JSON, updates the lastIndex cursor and the hasMore flag, then hands the result to bindData,
 * which creates or updates the adapter through SectionListController. Scrolling to the last fully
 * visible item while hasMore is set loads the next page one second later. Pull-to-refresh sets
 * lastIndex back to -1 and sets refreshing, so the next good response clears the adapter before it
 * is bound.
 */
package com.evberen.yuppflix.ui.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.DataBlock;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.SearchActivity;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewAllFragment extends Fragment implements ResponseCallback, ItemClickListener {

    private static final String TAG = ViewAllFragment.class.getSimpleName();
    private Activity activity;
    private YuppTextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Holds the most recently parsed page: a Data for movie types and a DataBlock for show and
     * episode types, and every cast of it elsewhere relies on that pairing with itemType.
     */
    private Object data;
    private String itemType, title, code, sort, from;
    private YuppTextView titleView;
    private GridLayoutManager layoutManager;
    private SectionListController sectionListController;
    private AppPreferences appConfig;
    private RequestManager dataLoader;
    private MenuItem mediaRouteMenuItem;
    /**
     * Number of items asked for per request, set in initViews as columnCount * pageSize, for
     * example 3 * 10 = 30 for movies on a phone.
     */
    private int requestCount;
    private final int pageSize = 10;
    private int columnCount = 2;
    /**
     * Paging cursor sent as last_index; -1 asks for the first page, and later values come from
     * each response.
     */
    private int lastIndex = -1;
    /**
     * Gates scroll paging: the scroll listener clears it when it schedules a load and onResult
     * sets it again when another page may exist.
     */
    private boolean hasMore = false;
    /**
     * Set by pull-to-refresh so that resetRefreshState clears the old list once the fresh response
     * arrives.
     */
    private boolean refreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    public ViewAllFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        appConfig = AppPreferences.getInstance(context);
        sectionListController = new SectionListController(context);
        dataLoader = new RequestManager(activity, this);
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            dataLoader.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_view_all, container, false);
        setHasOptionsMenu(true);
        initViews(fragmentView);
        // Starts the first page load as soon as the views and arguments are set up.
        loadData();

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores the pull while the progress bar is showing, which is the case until the
                // first response is handled.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Restarts paging from the first page for the refresh.
                if (lastIndex > -1) {
                    lastIndex = -1;
                }
                refreshing = true;
                loadData();
            }
        });

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getActivity().getResources().getColor(R.color.greyish));
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.bloodOrange));
        return fragmentView;
    }


    /**
     * Runs at the start of parsing every non-error response but acts only after a pull-to-refresh:
     * it clears the adapter, removes the loading spans, resets the cursor and hides the empty view
     * so the fresh first page replaces the list instead of being appended.
     */
    private void resetRefreshState() {
        if (refreshing) {
            if (sectionListController != null) {
                sectionListController.resetAdapter(itemType);
                if (recyclerView != null) {
                    sectionListController.disableGridSpans(recyclerView, itemType);
                }
            }
            if (lastIndex > -1) {
                lastIndex = -1;
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            refreshing = false;
        }
    }

    /**
     * onCreateOptionsMenu
     *
     * @param menu     options menu
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the main menu first so the cast button can then be attached to its
        // media_route_menu_item entry.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
    }

    /**
     * onOptionsItemSelected
     *
     * @param item menu item
     * @return true if item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        // Only the search item is handled here: it opens SearchActivity with a fade transition;
        // any other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.search:
                Intent i = new Intent(activity, SearchActivity.class);
                startActivity(i);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.viewAllRecyclerView);
        recyclerView.setOnScrollListener(scrollListener);
        emptyView = (YuppTextView) view.findViewById(R.id.dataAvailable);
        titleView = (YuppTextView) view.findViewById(R.id.viewalltitle);
        titleView.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Requires fragment arguments with a non-null itemType; title, code and sort may be absent
        // and are then used as null in the request URL and titles.
        itemType = getArguments().getString("itemType");
        title = getArguments().getString("title");
        code = getArguments().getString("code");
        sort = getArguments().getString("sort");
        from = "";
        if (getArguments().getString("from")!=null)
            from = getArguments().getString("from");
        ((ContentProviderActivity) activity).setTitle(title);

        // Treats tvshowepisode as episode from here on, so loadData, onResult and the empty-view
        // logic see a single type.
        if (itemType.equalsIgnoreCase(Type.tvshowepisode.toString())) {
            itemType = Type.episode.toString();
        }

        // Column count: 2 on phones and 3 on tablets for show and episode types; the movie types
        // override this with 3 on phones and 4 on tablets.
        if (isTabletLayout()) {
            columnCount = 3;
        }

        switch (AppUtils.parseType(itemType)) {
            case movie:
            case movie_castcrew:
                if (isTabletLayout()) {
                    columnCount = 4;
                } else {
                    columnCount = 3;
                }
                break;
        }
        // Page size scales with columns so each page fills whole rows, for example a tablet movie
        // grid asks for 4 * 10 = 40 items.
        requestCount = columnCount * pageSize;
    }

    /**
     * @return true if the activity is running on a large or extra large screen
     */
    public boolean isTabletLayout() {
        // Masks the screen-size bits out of screenLayout and counts both large and extra-large as
        // a tablet.
        boolean isXlarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isXlarge || isLarge;
    }

    private void loadData() {
        Logger.log(TAG, "getDataFromAPI");
        // Picks the endpoint by type: the movie list filtered by section code, the movies of the
        // artist given by code, or section data for shows and episodes; the movie URLs also carry
        // count, country and language, and every URL carries the lastIndex cursor. Any other type
        // sends no request.
        switch (AppUtils.parseType(itemType)) {
            case movie:
                dataLoader.requestGet("https://api.streaming.example/vendor/app/api/v1/movies/list" + "?&count=" + requestCount + "&sort=" + sort + "&sections=" + code + "&genres=" + "all" + "&country=" + appConfig.getCountryCode() + "&lang=" + appConfig.getSessionLanguageFilter() + "&last_index=" + lastIndex);
                break;
            case movie_castcrew:
                dataLoader.requestGet("https://api.streaming.example/vendor/app/api/v1/movies/of/artist" + "?count=" + requestCount + "&sort=" + sort + "&artist_code=" + code + "&genres=" + "all" + "&country=" + appConfig.getCountryCode() + "&lang=" + appConfig.getSessionLanguageFilter() + "&last_index=" + lastIndex);
                break;
            case tvshow:
            case tvshowepisode:
            case episode:
                dataLoader.requestGet("https://api.streaming.example/vendor/api/v2/section/data" + "?sections=" + code + "&sort=" + sort + "&last_index=" + lastIndex);
                break;
        }
    }

    /**
     * Rest call back
     *
     * @param response Json Response
     * @param error    response code
     */
    @Override
    public void onResult(String response, int error) {
        // On the session-expired code it only stops the refresh spinner and shows the session
        // dialog; the progress bar and list are left unchanged.
        if (error == (activity.getResources().getInteger(R.integer.Session_Expired_Response_code))) {
            swipeRefreshLayout.setRefreshing(false);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            // A null response or the literal "-1" is treated as a failed request and shows the
            // empty view.
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    resetRefreshState();
                    JSONObject jsonObject = new JSONObject(response);
                    // Show and episode responses must have status 1 and a response array; only its
                    // first DataBlock is used, and any other status leaves the list unchanged.
                    if (itemType.equalsIgnoreCase(Type.tvshow.toString()) || itemType.equalsIgnoreCase(Type.tvshowepisode.toString()) || itemType.equalsIgnoreCase(Type.episode.toString())) {
                        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            data = ApiClient.getInstance().parseList(jsonArray, DataBlock.class).get(0);
                            ((DataBlock) data).setDataType(itemType);

                            sectionListController.disableGridSpans(recyclerView, itemType);
                            // More pages are assumed while the block has items; an empty block
                            // stops scroll paging.
                            hasMore = true;
                            if (((DataBlock) data).getItems().size() <= 0) {
                                hasMore = false;
                            }

                            lastIndex = ((DataBlock) data).getLastIndex();
                            bindData();
                        }
                    } else if (jsonObject != null && jsonObject.has("count")) {
                        // A full page (count equal to requestCount) means another page may exist;
                        // a shorter page leaves hasMore false, since the scroll listener cleared
                        // it before this load.
                        if (jsonObject.getInt("count") == requestCount) {
                            hasMore = true;
                            sectionListController.disableGridSpans(recyclerView, itemType);
                        }
                        // updateEmptyView runs before data is replaced, so on a later page with
                        // count 0 the previous page's movies keep the empty view hidden.
                        if (jsonObject.getInt("count") == 0) {
                            updateEmptyView();
                            sectionListController.disableGridSpans(recyclerView, itemType);
                        }

                        lastIndex = jsonObject.getInt("lastIndex");
                        Logger.log(TAG, "lastIndex - " + lastIndex);
                        data = ApiClient.getInstance().parseObject(jsonObject, Data.class);

                        // For artist listings the header and the activity subtitle show the movie
                        // count of this page, for example "Movies (12)" and "(12 Results)".
                        if (itemType != null && itemType.equalsIgnoreCase(Type.movie_castcrew.toString())) {
                            if (data != null && ((Data) data).getMovies().size() > 0) {
                                String movieTitle = "Movies (" + ((Data) data).getMovies().size() + ")";

                                titleView.setText(movieTitle);
                                titleView.setVisibility(View.VISIBLE);
                                ((ContentProviderActivity) activity).setSubtitle("("+((Data) data).getMovies().size()+" Results)");
                            } else {
                                titleView.setVisibility(View.GONE);
                            }
                        } else {
                            titleView.setVisibility(View.GONE);
                        }
                        bindData();
                    } else {
                        updateEmptyView();
                    }
                } catch (Exception e) {
                    updateEmptyView();
                    e.printStackTrace();
                }
            } else {
                updateEmptyView();
            }
            // Whatever the outcome, short of session expiry, the progress bar is hidden and the
            // refresh spinner stopped.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void bindData() {
        // The first bind creates the adapter with a span config of 1 and columnCount and takes the
        // GridLayoutManager the controller installed; later pages go to updateData on the existing
        // adapter.
        if (layoutManager == null) {
            sectionListController.setSpanConfig(1, columnCount);
            sectionListController.setAdapterForType(recyclerView, itemType, data, this);
            layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            sectionListController.updateData(itemType, data);
        }
        // Re-applies the grid spans only while another page is expected; onResult disabled them
        // before binding.
        if (hasMore) {
            sectionListController.applyGridSpans(recyclerView, itemType);
        }
    }

    private void updateEmptyView() {
        // Shows the empty view first and hides it again only if the current data holds items for
        // its type.
        emptyView.setVisibility(View.VISIBLE);
        if (data != null) {
            switch (AppUtils.parseType(itemType)) {
                case movie:
                case movie_castcrew:
                    if (((Data) data).getMovies() != null && ((Data) data).getMovies().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case episode:
                    if (((DataBlock) data).getItems() != null && ((DataBlock) data).getItems().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case tvshow:
                    // A tvshow result can be either a Data with shows or a DataBlock with items,
                    // so both shapes are checked.
                    if (data instanceof Data && ((Data) data).getShows() != null && ((Data) data).getShows().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (data instanceof DataBlock && ((DataBlock) data).getItems() != null && ((DataBlock) data).getItems().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case tvshowepisode:
                    if (((Data) data).getEpisodes() != null && ((Data) data).getEpisodes().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    // Loads the next page shortly after the last item becomes fully visible.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            // layoutManager is set by the first bindData call.
            int totalItem = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

            // Loads more only when the very last item is fully visible and more pages are
            // expected; clearing hasMore first stops the many scroll events in the one-second
            // delay from scheduling duplicate loads.
            if ((hasMore) && (lastVisibleItem == totalItem - 1)) {
                hasMore = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 1000);
            }

        }
    };

    @Override
    public void onItemClicked(Object object, int position) {
        // Records the analytics event first, then opens the details page or the player depending
        // on the clicked item's class and on itemType.
        trackItemSelected(object);
        if (object instanceof Movie) {
            Navigator.getInstance(activity).openDetails(Type.movie.toString(), ((Movie) object).getCode(), "yuppflix_movie_viewall_"+title);
        } else if (object instanceof Show) {
            // In a non-tvshow list a Show is an episode entry, so it goes straight to the player
            // with episode parameters; in a tvshow list it opens the show's details.
            if (!itemType.equalsIgnoreCase(Type.tvshow.toString())) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tvshowId", "" + ((Show) object).getTvShowId());
                params.put("episodeId", "" + ((Show) object).getId());
                params.put("tvshowName", ((Show) object).getName());
                params.put("tvshowImageUrl", "" + ((Show) object).getIconUrl());
                params.put("tvshowEpisode", "Season " + ((Show) object).getSeasonNumber() + " | Episode " + ((Show) object).getNumber());

                PlayerData playerData = new PlayerData();
                playerData.setId("" + ((Show) object).getId());
                playerData.setTvShowId("" + ((Show) object).getTvShowId());
                playerData.setName(((Show) object).getName());
                playerData.setTvShowName(((Show) object).getTvShowName());
                playerData.setTelecastDate(((Show) object).getTelecastDate());
                playerData.setGenre(((Show) object).getGenre());
                playerData.setLanguage(((Show) object).getLanguage());
                playerData.setDataType(Type.tvshow.toString());
                playerData.setPosterImageUrl(((Show) object).getIconUrl());
                playerData.setNumber(((Show) object).getNumber());
                playerData.setDescription("Season " + ((Show) object).getSeasonNumber() + " | Episode " + ((Show) object).getNumber());
                playerData.setNavigatedFrom("yuppflix_tvshow_viewall");
                playerData.setCategory(title);
                playerData.setSeasonNumber(((Show) object).getSeasonNumber());
                playerData.setSubTitle(((Show) object).getSubtitle());
                // Gives the player the whole current page as both the shows and the episodes list,
                // taken from the DataBlock loaded by onResult.
                Data tempObj = new Data();
                tempObj.setShows(((DataBlock) data).getItems());
                tempObj.setEpisodes(((DataBlock) data).getItems());
                tempObj.setCount(((DataBlock) data).getItems().size());
                Navigator.getInstance(activity).openPlayer(Type.tvshow.toString(), tempObj, playerData, params, PlayerActivity.class);
            } else {
                Navigator.getInstance(activity).openDetails(Type.tvshow.toString(), ((Show) object).getCode(), "yuppflix_tvshow_viewall_"+title);
            }
        } else if (object instanceof Episode) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Episode items take the fragment's code and title as the show id and name, since the
            // list was loaded for that section.
            params.put("tvshowId", "" + code);
            params.put("episodeId", "" + ((Episode) object).getId());
            params.put("tvshowName", title);
            params.put("tvshowEpisode", "Episode " + ((Episode) object).getNumber());

            PlayerData playerData = new PlayerData();
            playerData.setId("" + ((Episode) object).getId());
            playerData.setTvShowId(code);
            playerData.setName(((Episode) object).getDescription());
            playerData.setTvShowName(title);
            // The telecast date string must hold a plain number; Long.parseLong throws otherwise.
            playerData.setTelecastDate(Long.parseLong(((Episode) object).getTelecastDate()));
            playerData.setGenre("");
            playerData.setCategory(title);
            playerData.setLanguage("");
            playerData.setDataType(Type.episode.toString());
            playerData.setPosterImageUrl(((Episode) object).getIconUrl());
            playerData.setNumber(((Episode) object).getNumber());
            playerData.setDescription(" Episode " + ((Episode) object).getNumber());
            playerData.setNavigatedFrom("yuppflix_episode_viewall");
            playerData.setSeasonNumber(((Show) object).getSeasonNumber());
            playerData.setSubTitle(((Show) object).getSubtitle());
            Navigator.getInstance(activity).openPlayer(Type.tvshow.toString(), data, playerData, params, PlayerActivity.class);
        }
    }

    private void trackItemSelected(Object object) {
        if (object!=null) {
            HashMap<String, String> map = new HashMap<>();
            // Builds the event name prefix from the source tag: for "CastCrew>" with title "Actor"
            // it is "CastCrew>Actor"; for any other source it is from followed by the more-section
            // marker and the title.
            String prefix = from + (from.equalsIgnoreCase("CastCrew>")? title:AnalyticsTracker.moreSection+title);
            if (object instanceof Movie) {
                map.put(AnalyticsTracker.movieName, ((Movie) object).getName());
                map.put(AnalyticsTracker.movieId, ""+((Movie) object).getId());
                AnalyticsTracker.getInstance().tagEventWithAttributes(prefix + AnalyticsTracker.movieSuffix, map);
            } else if (object instanceof Show) {
                // Episode-style Show items are logged under the fragment's show title and code,
                // while tvshow items use the clicked show's own name and id.
                if (!itemType.equalsIgnoreCase(Type.tvshow.toString())) {
                    map.put(AnalyticsTracker.tvShowName, title);
                    map.put(AnalyticsTracker.tvShowId, ""+code);
                    AnalyticsTracker.getInstance().tagEventWithAttributes(prefix + AnalyticsTracker.episodeSuffix, map);
                } else {
                    map.put(AnalyticsTracker.tvShowName, ((Show) object).getName());
                    map.put(AnalyticsTracker.tvShowId, ""+((Show) object).getId());
                    AnalyticsTracker.getInstance().tagEventWithAttributes(prefix + AnalyticsTracker.tvShowSuffix, map);
                }
            } else if (object instanceof Episode) {
                map.put(AnalyticsTracker.tvShowName, title);
                map.put(AnalyticsTracker.tvShowId, ""+code);
                AnalyticsTracker.getInstance().tagEventWithAttributes(prefix + AnalyticsTracker.episodeSuffix, map);
            }
        }
    }
}
