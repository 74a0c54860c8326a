/*
 * Shows the TV-shows page as a vertical list of section rows, with an optional Continue Watching
 * row on top and a footer row at the bottom. Loading takes two steps: a metadata request fills
 * sectionList, sectionsByCode and the comma-joined sectionCodes, and its callback then sends the
 * data request. The reply to that request, handled by onResult, fills homeSections, which the
 * inner adapter renders. Sort changes, category and genre results from the filter screens, and
 * swipe-to-refresh all clear homeSections and call loadSectionData again. Continue Watching
 * entries are read from the local watch-list table on every resume, and clicks are routed by item
 * type to details, player or view-all screens.
 */
package com.evberen.yuppflix.ui.tvshowdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.dao.UserWatchListEntity2;
import com.evberen.base.dao.UserWatchListEntity2Dao;
import com.evberen.base.data.model.CategoryItem;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.DataBlock;
import com.evberen.base.data.model.Item;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Section;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.DemoApplication;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.ItemSelectionListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for the section data request, the sort dialog and item clicks inside the
 * rows, so one instance is passed to all three.
 */
public class TvShowsFragment extends Fragment implements ResponseCallback, ItemSelectionListener, ItemClickListener
{
    private static final String TAG = TvShowsFragment.class.getSimpleName();

    private static final Integer ZERO = 0;
    /**
     * Cap on Continue Watching entries: loadContinueWatching shows at most this many and deletes
     * stored entries past this count.
     */
    private static final Integer MAX_CONTINUE_WATCHING_ITEMS = 10;

    private LinearLayout categoryMenuContainer, genreMenuContainer, sortMenuContainer;

    private YuppTextView contentNotAvailableText, sortMechanismText, appliedGenresText, appliedCategoriesText;

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    private AppPreferences preferences;
    private Activity activity;

    private SectionListController contentHelper;

    private RequestManager sectionDataRequest;
    private RequestManager sectionMetadataRequest;

    /**
     * Set to true after a filter result or a sort change, and reset to false by setupMenus.
     */
    public boolean filtersApplied = false;

    private ArrayList<CategoryItem> categories = new ArrayList<>();

    /**
     * Position in sortItems of the active sort; starts at 0 to match the first item that
     * loadSortOptions selects.
     */
    private int sortIndex = 0;
    /**
     * Sort code sent as the sort parameter; loadSortOptions replaces this default with the first
     * parsed item's code.
     */
    private String sortCode = "latest";
    private ArrayList<Item> sortItems = new ArrayList<>();

    /**
     * URL-ready filter values with spaces already turned into %20; null or blank means the
     * parameter is left out or replaced by sectionCodes.
     */
    private String categoryFilter = null;
    private String genreFilter = null;
    /**
     * Comma-joined codes of every loaded section; it is appended to on each metadata reply and
     * emptied only by resetForRefresh during a refresh.
     */
    private String sectionCodes = "";

    /**
     * Maps a section code to its metadata Section, so a row's More button can open view-all for
     * that section.
     */
    private HashMap<String, Section> sectionsByCode = new HashMap<>();
    private HashMap<String, PlayerData> playerDataByCode = new HashMap<>();

    /**
     * Set by a swipe refresh and consumed by the first resetForRefresh call that follows it.
     */
    private boolean refreshing = false;

    /**
     * Filled by loadContinueWatching from the local table, newest first, with at most
     * MAX_CONTINUE_WATCHING_ITEMS entries.
     */
    List<PlayerData> continueWatchingList = new ArrayList<>();

    private Query<UserWatchListEntity2> watchListQuery;

    /**
     * Rows the adapter draws; onResult keeps only blocks with at least one item, so each stored
     * block is non-empty.
     */
    private List<DataBlock> homeSections = new ArrayList<>();
    /**
     * Section metadata from the metadata request; an empty list is what makes setUserVisibleHint
     * request metadata again.
     */
    private List<Section> sectionList = new ArrayList<>();

    /**
     * Handles the metadata reply: it records the section list and codes, then chains into the data
     * request.
     */
    private ResponseCallback sectionCallback = new ResponseCallback()
    {
        @Override
        public void onResult(String result, int responseCode)
        {
            // A null result or the string "-1" is treated as a failed request.
            if (result != null && !result.equalsIgnoreCase("-1")) {
                try {
                    // Must run before the lists are refilled, or a refresh would mix old and new
                    // sections.
                    resetForRefresh();
                    JSONObject response = new JSONObject(result);

                    int errorCode = response.getInt("status");

                    if (errorCode == 1) {
                        JSONArray res = response.getJSONArray("response");

                        // The empty message is shown only when the reply is empty and no earlier
                        // sections exist.
                        if (res.length() == 0 && sectionList.size() == 0) {
                            hideProgress();
                            contentNotAvailableText.setVisibility(View.VISIBLE);
                        }

                        // An empty reply leaves sectionList as it was, so earlier sections stay in
                        // use.
                        if (res.length() > 0) {
                            sectionList.clear();
                            sectionList.addAll(ApiClient.getInstance().parseList(res, Section.class));
                        }

                        // Builds sectionCodes by appending each code and a comma, then trims the
                        // last comma; codes "drama" and "kids" give "drama,kids".
                        if (sectionList != null && sectionList.size() > 0) {
                            for (int i = 0; i < sectionList.size(); i++) {
                                sectionCodes += sectionList.get(i).getCode() + ",";
                                sectionsByCode.put(sectionList.get(i).getCode(), sectionList.get(i));
                            }
                            if (sectionCodes.endsWith(",")) {
                                sectionCodes = sectionCodes.substring(0, sectionCodes.length() - 1);
                            }
                            // The data request is sent only when at least one section is known.
                            loadSectionData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the progress bar is hidden, and the empty message appears only if no
                // rows are on screen.
                hideProgress();
                if (homeSections == null || homeSections.size() < 1)
                {
                    contentNotAvailableText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Sends the section data request; the reply reaches this fragment's onResult because
     * sectionDataRequest was created with this fragment as callback.
     */
    private void loadSectionData()
    {
        // A category filter takes the place of the section codes, and genre is added only when
        // set. For example, sort "latest" with category "Drama" gives
        // ...?sort=latest&lang=...&sections=Drama.
        String url = "https://api.vodapp.example/vod/api/v2/section/data" + "?sort=" + sortCode + "&lang=" + preferences.getSessionLanguageFilter();

        if (categoryFilter != null && categoryFilter.trim().length() > 0) {
            url += "&sections=" + categoryFilter;
        } else {
            url += "&sections=" + sectionCodes;
        }

        if (genreFilter != null && genreFilter.trim().length() > 0) {
            url += "&genre=" + genreFilter;
        }

        // Nothing is cleared here; each caller empties homeSections or the adapter state itself
        // before calling.
        sectionDataRequest.requestGet(url);
    }

    /**
     * Both request managers must exist before onCreate, because setUserVisibleHint(true) there
     * sends the first metadata request.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = getActivity();
        preferences = AppPreferences.getInstance(context);

        contentHelper = new SectionListController(context);

        // Data replies go to this fragment's onResult, while metadata replies go to
        // sectionCallback.
        sectionDataRequest = new RequestManager(activity, this);
        sectionMetadataRequest = new RequestManager(activity, sectionCallback);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log(TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.fragment_tvshows, container, false);

        // Runs on every view creation, so a recreated view starts with no category, genre or sort
        // selection.
        setupMenus(view);

        // Must follow setupMenus, because it writes the sort label into sortMechanismText, which
        // setupMenus binds.
        loadSortOptions();

        recyclerView = (RecyclerView) view.findViewById(R.id.allTVShowsRecyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        adapter = new TvShowsAdapter();
        // The footer is enabled from the start, so even an empty list has one row.
        recyclerView.setAdapter(adapter);
        ((TvShowsAdapter) adapter).setHasFooter(true);

        contentNotAvailableText = (YuppTextView) view.findViewById(R.id.contentnotavailable);
        contentNotAvailableText.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A swipe is ignored while the progress bar is showing, so it does not overlap a
                // load already running.
                if (progressBar == null || progressBar.getVisibility() != View.VISIBLE) {
                    // The flag makes the first reply to arrive clear the old lists through
                    // resetForRefresh.
                    refreshing = true;
                    loadMetadata();
                    // Fires right away with the current sectionCodes; the metadata reply then
                    // sends a second data request built from fresh codes.
                    loadSectionData();
                }
            }
        });

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getActivity().getResources().getColor(R.color.greyish));
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.bloodOrange));

        return view;
    }

    // Binds the sort, category and genre menus and resets the applied filters.
    private void setupMenus(View view)
    {
        sortMenuContainer = (LinearLayout) view.findViewById(R.id.sortMenuContainer);
        sortMechanismText = (YuppTextView) view.findViewById(R.id.sortMechanism);
        sortMenuContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog reports the chosen sort through onItemAction, with sortIndex marking
                // the current choice.
                AppUtils.showSortDialog(activity, activity.getString(R.string.sort), sortItems, sortIndex, Type.sortMenuAlertDialog.toString(), TvShowsFragment.this);
            }
        });

        categoryMenuContainer = (LinearLayout) view.findViewById(R.id.categoryMenuContainer);
        appliedCategoriesText = (YuppTextView) view.findViewById(R.id.appliedCategories);
        categoryMenuContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The filter screen's result comes back through onActivityResult, tagged with this
                // type in the "itemtype" extra.
                Navigator.getInstance(activity).openContentForResult(Type.tvshows_filter_category.toString(), R.anim.right_to_left, R.anim.left_to_right, TvShowsFragment.this);
            }
        });

        genreMenuContainer = (LinearLayout) view.findViewById(R.id.genreMenuContainer);
        appliedGenresText = (YuppTextView) view.findViewById(R.id.appliedGenres);
        genreMenuContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Navigator.getInstance(activity).openContentForResult(Type.tvshows_filter_genres.toString(), R.anim.right_to_left, R.anim.left_to_right, TvShowsFragment.this);
            }
        });

        // Empty strings count as no filter in loadSectionData, and the stored preferences are
        // cleared to match.
        if (homeSections != null) homeSections.clear();
        if (contentHelper != null) contentHelper.resetAdapter(Type.tvshow.toString());
        filtersApplied = false;
        categoryFilter = "";
        genreFilter = "";
        preferences.setTvShowsCategoryFilter("");
        preferences.setTvShowsGenreFilter("");
        sortIndex = 0;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads Continue Watching on every resume, so entries added in the player appear when
        // the user returns.
        loadContinueWatching();

        Logger.log(TAG, "onResume");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        // Since the fragment is already attached here, this call sends the first metadata request
        // before the view exists.
        setUserVisibleHint(true);
    }

    /**
     * Loads only what is missing: metadata if no sections are known, section data if sections are
     * known but no rows are loaded, and otherwise it just hides the progress bar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log(TAG, "setUserVisibleHint");
        // getActivity() is null before attach, and the request managers are only created in
        // onAttach.
        if (isVisibleToUser && getActivity() != null) {
            if (sectionList.size() == 0) {
                loadMetadata();
            }
            else if (homeSections.size() == 0) {
                loadSectionData();
            }
            else if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.log(TAG, "onDestroy");
        // Cancels both pending requests so no reply is handled after the fragment is gone.
        sectionDataRequest.cancelTask();
        sectionMetadataRequest.cancelTask();
        categories.clear();
        super.onDestroy();
    }

    /**
     * Requests the section list for the tvshows page in the session language; the reply goes to
     * sectionCallback.
     */
    private void loadMetadata()
    {
        String url = "https://api.vodapp.example/vod/api/v2/section/metadata/list" + "?target_page=" + "tvshows";
        url += "&lang=" + preferences.getSessionLanguageFilter();

        sectionMetadataRequest.requestGet(url);
    }

    @Override
    public void onResult(String result, int responseCode)
    {
        // A session-expired code stops the refresh spinner and shows the expiry dialog, and the
        // body is not parsed.
        if (responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            swipeRefreshLayout.setRefreshing(false);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            if (result != null && !result.equalsIgnoreCase("-1")) {
                try {
                    // Clears the old rows only when this reply answers a swipe refresh.
                    resetForRefresh();
                    JSONObject response = new JSONObject(result);
                    if (response.has("status") && response.getInt("status") == 1) {

                        JSONArray res = response.getJSONArray("response");
                        List<DataBlock> relatedContent = new ArrayList<>();
                        relatedContent.addAll(ApiClient.getInstance().parseList(res, DataBlock.class));
                        // homeSections is rebuilt on every good reply, and blocks with null or
                        // empty items are dropped.
                        homeSections.clear();
                        if (relatedContent != null) {
                            for (int i = 0; i < relatedContent.size(); i++) {

                                if (relatedContent.get(i).getItems() != null && relatedContent.get(i).getItems().size() > 0)
                                {
                                    homeSections.add(relatedContent.get(i));
                                }
                            }
                        }

                        if (homeSections != null && homeSections.size() > 0) {
                            // Stamps each item with its block's data type and row index;
                            // onItemClicked uses the index to find the episode's sibling items.
                            // The cast assumes every item is a Show.
                            for (int i = 0; i < homeSections.size(); i++) {
                                if (homeSections.get(i).getItems() != null) {
                                    for (int j = 0; j < homeSections.get(i).getItems().size(); j++) {
                                        ((Show) homeSections.get(i).getItems().get(j)).setDataType(homeSections.get(i).getDataType());
                                        ((Show) homeSections.get(i).getItems().get(j)).setSectionPosition(i);
                                    }
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The message is made visible first and hidden again below once a row with
                        // items is found; since kept blocks are never empty, it ends hidden
                        // whenever rows exist.
                        contentNotAvailableText.setVisibility(View.VISIBLE);

                        if (homeSections == null || homeSections.size() < 1) {
                            contentNotAvailableText.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            contentNotAvailableText.setVisibility(View.VISIBLE);
                            for (int i = 0; i < homeSections.size(); i++) {
                                if (homeSections.get(i).getItems().size() > 0) {
                                    contentNotAvailableText.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                    } else {
                        hideProgress();
                        if (homeSections == null || homeSections.size() < 1) {
                            contentNotAvailableText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hideProgress();
                if (homeSections == null || homeSections.size() < 1) {
                    contentNotAvailableText.setVisibility(View.VISIBLE);
                }
            }
            // Turns on the Continue Watching row once rows exist, because loadContinueWatching may
            // have run before them and left the row off.
            if (continueWatchingList != null && continueWatchingList.size() > 0) {
                if (adapter != null) {
                    ((TvShowsAdapter) adapter).setHasContinueWatching(true);
                    contentNotAvailableText.setVisibility(View.GONE);
                }
            }
            // Stops the spinner on every non-expired path, including parse failures.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs only after a swipe: it empties rows, sections and codes, then clears the flag so later
     * replies in the same refresh keep what the first reply loaded.
     */
    private void resetForRefresh()
    {
        if (refreshing)
        {
            if (homeSections != null) homeSections.clear();
            if (sectionList != null) sectionList.clear();
            if (contentHelper != null) contentHelper.resetAdapter(Type.tvshow.toString());

            if (contentNotAvailableText != null) contentNotAvailableText.setVisibility(View.GONE);

            if (adapter != null)
            {
                ((TvShowsAdapter) adapter).setHasFooter(true);
                // Hides the Continue Watching row until onResult turns it on again alongside the
                // new rows.
                if (continueWatchingList != null && continueWatchingList.size() > 0) ((TvShowsAdapter) adapter).setHasContinueWatching(false);
            }

            sectionCodes = "";

            refreshing = false;
        }
    }

    /**
     * Any result with a non-null intent reloads the list; requestCode and resultCode are not
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            contentHelper.resetAdapter(Type.tvshow.toString());
            homeSections.clear();
            // The progress bar stays visible until the data reply hides it, and swipes are ignored
            // meanwhile.
            progressBar.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);

            if (data != null && data.getStringExtra("itemtype") != null) {
                // The filters string loses its trailing comma, is saved and shown with real
                // spaces, and only then has spaces turned into %20 for the URL; "Drama,Kids
                // Shows," is saved as "Drama,Kids Shows" and sent as "Drama,Kids%20Shows".
                if (data.getStringExtra("itemtype").equalsIgnoreCase(Type.tvshows_filter_category.toString())) {
                    categoryFilter = data.getStringExtra("filters");
                    if (categoryFilter.endsWith(",")) {
                        categoryFilter = categoryFilter.substring(0, categoryFilter.length() - 1);
                    }
                    applyFilter(Type.tvshows_filter_category, categoryFilter);
                    // An empty selection puts the placeholder label back.
                    if (categoryFilter.equalsIgnoreCase(""))
                        appliedCategoriesText.setText("Apply Categories");
                    else
                        appliedCategoriesText.setText(categoryFilter);
                    categoryFilter = categoryFilter.replaceAll(" ", "%20");
                }
                if (data.getStringExtra("itemtype").equalsIgnoreCase(Type.tvshows_filter_genres.toString())) {
                    genreFilter = data.getStringExtra("filters");
                    if (genreFilter.endsWith(",")) {
                        genreFilter = genreFilter.substring(0, genreFilter.length() - 1);
                    }
                    applyFilter(Type.tvshows_filter_genres, genreFilter);

                    if (genreFilter.equalsIgnoreCase(""))
                        appliedGenresText.setText("Apply Genres");
                    else
                        appliedGenresText.setText(genreFilter);
                    genreFilter = genreFilter.replaceAll(" ", "%20");
                }

            }

            // Rows were cleared above, so the reload replaces them with data for the new filters.
            filtersApplied = true;
            adapter.notifyDataSetChanged();
            loadSectionData();
        }
    }


    /**
     * Routes a click by the runtime type of the object: Movie, Show, Section (from a More button)
     * or PlayerData (from Continue Watching).
     */
    @Override
    public void onItemClicked(Object object, int position)
    {
        trackItemClick(object);
        if (object instanceof Movie)
        {
            // The navigation source tag uses the current sort title, so sortItems must hold
            // sortIndex.
            Navigator.getInstance(activity).openDetails(Type.movie.toString(), ((Movie) object).getCode(), "vodapp_tvshow_" + sortItems.get(sortIndex).getTitle());
        }
        else if (object instanceof Show)
        {
            // A Show whose data type is set to something other than tvshow is treated as an
            // episode and opened directly in the player.
            if (((Show) object).getDataType() != null && !((Show) object).getDataType().equalsIgnoreCase(Type.tvshow.toString()))
            {
                HashMap<String, String> playerDataMap = new HashMap<>();
                playerDataMap.put("tvshowId", "" + ((Show) object).getTvShowId());
                playerDataMap.put("episodeId", "" + ((Show) object).getId());
                playerDataMap.put("tvshowName", ((Show) object).getName());
                playerDataMap.put("tvshowImageUrl", "" + ((Show) object).getIconUrl());
                playerDataMap.put("tvshowEpisode", "Season " + ((Show) object).getSeasonNumber() + " | Episode " + ((Show) object).getNumber());

                PlayerData data = new PlayerData();

                data.setId("" + ((Show) object).getId());
                data.setTvShowId("" + ((Show) object).getTvShowId());
                data.setName(((Show) object).getName());
                data.setTvShowName(((Show) object).getTvShowName());
                data.setTelecastDate(((Show) object).getTelecastDate());
                data.setGenre(((Show) object).getGenre());
                data.setCategory(((Show) object).getSectionName());
                data.setLanguage(((Show) object).getLanguage());
                data.setDataType(Type.tvshow.toString());
                data.setPosterImageUrl(((Show) object).getIconUrl());
                data.setNumber(((Show) object).getNumber());
                data.setDescription("Season " + ((Show) object).getSeasonNumber() + " | Episode " + ((Show) object).getNumber());
                data.setSubTitle(((Show) object).getSubtitle());
                data.setNavigatedFrom("vodapp_tvshow_" + ((Show) object).getSectionName());
                data.setSeasonNumber(((Show) object).getSeasonNumber());

                Data sectionData = new Data();

                // getSectionPosition is the row index stamped in onResult, so it only points to
                // the right block while homeSections is unchanged since that reply.
                sectionData.setShows(homeSections.get(((Show) object).getSectionPosition()).getItems());
                sectionData.setEpisodes(homeSections.get(((Show) object).getSectionPosition()).getItems());
                sectionData.setCount(homeSections.get(((Show) object).getSectionPosition()).getItems().size());
                Navigator.getInstance(activity).openPlayer(Type.tvshow.toString(), sectionData, data, playerDataMap, PlayerActivity.class);
            }
            else
            {
                // Whole shows, and items with no data type, open the details screen.
                Navigator.getInstance(activity).openDetails(Type.tvshow.toString(), ((Show) object).getCode(), "yuppflix_tvshow_" + ((Show) object).getSectionName());
            }
        }
        else if (object instanceof Section)
        {
            Section temp = (Section) object;
            // Opens view-all for the section; the Section comes from sectionsByCode through the
            // row's More button.
            Navigator.getInstance(activity).openViewAll(temp.getType(), temp.getCode(), temp.getSort(), temp.getTitle(), "TV Shows>");
        }
        else if (object instanceof PlayerData)
        {
            HashMap<String, String> playerDataMap = new HashMap<>();
            playerDataMap.put("tvshowId", "" + ((PlayerData) object).getTvShowId());
            playerDataMap.put("episodeId", "" + ((PlayerData) object).getId());
            playerDataMap.put("tvshowName", ((PlayerData) object).getName());
            playerDataMap.put("tvshowImageUrl", "" + ((PlayerData) object).getPosterImageUrl());
            playerDataMap.put("tvshowEpisode", "Season " + ((PlayerData) object).getSeasonNumber() + " | Episode " + ((PlayerData) object).getNumber());

            // A Continue Watching episode is played alone, so the sibling lists are empty and the
            // count is 1.
            Data data = new Data();
            data.setShows(new ArrayList<>());
            data.setEpisodes(new ArrayList<>());
            data.setCount(1);

            ((PlayerData) object).setNavigatedFrom("vodapp_tvshow_continuewatching");
            ((PlayerData) object).setCategory("Continue Watching");

            Navigator.getInstance(activity).openPlayer(Type.episode_continue_watching.toString(), data, (PlayerData) object, playerDataMap, PlayerActivity.class);
        }
    }

    /**
     * Builds the Continue Watching list from the local watch-list table, newest insertTime first,
     * and trims the table to the cap.
     */
    private void loadContinueWatching()
    {
        // Guards against a resume without an adapter so the setHasContinueWatching calls below
        // have a target.
        if (adapter == null) adapter = new TvShowsAdapter();

        UserWatchListEntity2Dao userWatchListEntityDao = ((DemoApplication) getActivity().getApplication()).getDaoSession().getUserWatchListEntity2Dao();
        watchListQuery = userWatchListEntityDao.queryBuilder().orderDesc(UserWatchListEntity2Dao.Properties.insertTime).build();
        List<UserWatchListEntity2> userWatchListEntityList = watchListQuery.list();

        if (continueWatchingList != null) continueWatchingList.clear();

        // The count is capped: 13 stored entries give 10 shown, and entries at indices 10 to 12
        // are deleted below.
        int itemCount = userWatchListEntityList.size() > MAX_CONTINUE_WATCHING_ITEMS ? MAX_CONTINUE_WATCHING_ITEMS : userWatchListEntityList.size();

        for (int i = ZERO; i < itemCount; i++)
        {
            PlayerData data = AppUtils.fromJson(userWatchListEntityList.get(i).getPlayerData());
            continueWatchingList.add(data);
        }

        // Entries beyond the limit are removed from the database.
        if (userWatchListEntityList.size() > MAX_CONTINUE_WATCHING_ITEMS)
        {
            for (int j = MAX_CONTINUE_WATCHING_ITEMS; j < userWatchListEntityList.size(); j++)
            {
                // Entries are deleted by their tvshowId key.
                userWatchListEntityDao.deleteByKey(userWatchListEntityList.get(j).getTvshowId());
            }
        }
        // The row is shown only when there are entries and section rows are already loaded;
        // otherwise onResult enables it later.
        if (continueWatchingList != null && continueWatchingList.size() >= 1 && homeSections != null && homeSections.size() > 0)
        {
            ((TvShowsAdapter) adapter).setHasContinueWatching(true);
        }
        else ((TvShowsAdapter) adapter).setHasContinueWatching(false);


    }
    /**
     * Saves the raw, comma-joined selection for the given filter type in preferences; a null
     * filters string is ignored.
     */
    public void applyFilter(Type type, String filters)
    {
        if (filters != null)
        {
            if (type.toString().equalsIgnoreCase(Type.tvshows_filter_category.toString()))
                preferences.setTvShowsCategoryFilter(filters);
            if (type.toString().equalsIgnoreCase(Type.tvshows_filter_genres.toString()))
                preferences.setTvShowsGenreFilter(filters);
        }
    }

    /**
     * Sort dialog callback: value is the chosen sort code and index its position in sortItems.
     */
    @Override
    public void onItemAction(String value, int index)
    {
        // Choosing the sort that is already active does nothing, so no reload or analytics event
        // is sent.
        if (sortIndex != index)
        {
            sortIndex = index;
            sortMechanismText.setText(sortItems.get(index).getTitle());
            progressBar.setVisibility(View.VISIBLE);
            sortCode = value;
            // Rows are cleared and the progress bar shown before the reload, so the old order is
            // not shown under the new label.
            contentHelper.resetAdapter(Type.tvshow.toString());
            filtersApplied = true;
            homeSections.clear();
            trackSortSelection(index);
            loadSectionData();
        }
    }

    /**
     * Selection events need no handling; only onItemAction acts on the sort dialog.
     */
    @Override
    public void onItemSelected(int index)
    {

    }

    /**
     * Lays out rows as: optional Continue Watching at position 0, one row per homeSections block,
     * then an optional footer at the last position.
     */
    private class TvShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Block bound last; it is overwritten on every section bind, so it is valid only within
         * one onBindViewHolder call.
         */
        private DataBlock currentSection;
        /**
         * Section index bound last, used to choose the slide direction; -1 makes the first bind
         * slide up.
         */
        private int lastAnimatedPosition = -1;

        private boolean hasContinueWatching = false;
        private boolean hasFooter = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);

            // View type 0 is Continue Watching, 2 is the footer, and 1 is a section row.
            if (viewType == 0) {
                return createContinueWatchingHolder(inflater, parent);
            } else if (viewType == 2) {
                return createFooterHolder(inflater, parent);
            } else {
                return new SectionViewHolder(view);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            if (viewHolder instanceof ContinueWatchingViewHolder)
            {
                ContinueWatchingViewHolder genericHolder = (ContinueWatchingViewHolder) viewHolder;
                genericHolder.itemRecyclerView.setNestedScrollingEnabled(false);
                if (continueWatchingList != null && continueWatchingList.size() > 0)
                {
                    genericHolder.headerText.setVisibility(View.VISIBLE);
                    genericHolder.headerActionButton.setVisibility(View.INVISIBLE);
                    genericHolder.headerText.setText("Continue Watching");

                    // The nested row reports clicks back to this fragment as PlayerData objects.
                    contentHelper.setAdapterForType(genericHolder.itemRecyclerView, Type.episode_continue_watching.toString(), continueWatchingList, TvShowsFragment.this);
                }
            } else if (viewHolder instanceof FooterViewHolder) {

            } else {
                // When Continue Watching takes position 0, section rows shift by one: position 3
                // binds homeSections[2].
                int pos = 0;
                if (hasContinueWatching) {
                    pos = position - 1;
                } else {
                    pos = position;
                }
                currentSection = hasContinueWatching ? homeSections.get(position - 1) : homeSections.get(position);
                final SectionViewHolder genericHolder = (SectionViewHolder) viewHolder;
                genericHolder.itemRecyclerView.setNestedScrollingEnabled(false);
                genericHolder.headerContainer.setVisibility(View.VISIBLE);
                genericHolder.headerText.setVisibility(View.VISIBLE);
                genericHolder.headerActionButton.setText(activity.getResources().getString(R.string.more));
                // The index is captured in a final copy so the click listener uses the row it was
                // bound to.
                final int finalPos = pos;
                genericHolder.headerActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // More acts only for blocks whose code matches a metadata section; other
                        // blocks ignore the tap.
                        if (sectionsByCode.containsKey(homeSections.get(finalPos).getCode())) {
                            onItemClicked(sectionsByCode.get(homeSections.get(finalPos).getCode()), finalPos);
                        }
                    }
                });
                genericHolder.headerActionButton.setVisibility(View.VISIBLE);
                genericHolder.itemLayout.setVisibility(View.VISIBLE);

                if (currentSection != null && currentSection.getItems() != null)
                {
                    // An empty block hides the whole header; since kept blocks are never empty,
                    // this only matters for other data.
                    if (currentSection.getItems().size() < 1)
                    {
                        genericHolder.headerActionButton.setVisibility(View.GONE);
                        genericHolder.headerContainer.setVisibility(View.GONE);
                    }


                    // Fewer than 10 items keeps More invisible but still taking space, so headers
                    // stay aligned.
                    if (currentSection.getItems().size() < 10)
                    {
                        genericHolder.headerActionButton.setVisibility(View.INVISIBLE);
                    }

                    genericHolder.headerText.setText(currentSection.getTitle());
                    // Blocks of whole shows use the originals row layout; any other data type uses
                    // the episode layout.
                    if (currentSection.getDataType().equals(Type.tvshow.toString())) {

                        contentHelper.setAdapterForType(genericHolder.itemRecyclerView, Type.tvshow_originals_home.toString(), currentSection, TvShowsFragment.this);
                    } else {
                        contentHelper.setAdapterForType(genericHolder.itemRecyclerView, Type.episode_home.toString(), currentSection, TvShowsFragment.this);
                    }
                    genericHolder.itemRecyclerView.setNestedScrollingEnabled(false);
                }


                // Slides up when binding a later row than the last one and down when binding an
                // earlier one, so the motion follows the scroll direction.
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        (pos > lastAnimatedPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);

                genericHolder.itemView.startAnimation(animation);
                lastAnimatedPosition = pos;
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
        {
            super.onViewAttachedToWindow(holder);
            // Clears any leftover slide on attach so a reused view does not replay it.
            holder.itemView.clearAnimation();
        }

        /**
         * Count is blocks plus one for each enabled extra row: 3 blocks with Continue Watching and
         * the footer give 5.
         */
        @Override
        public int getItemCount()
        {
            int count = homeSections.size();

            if (hasContinueWatching) count++;
            if (hasFooter) count++;

            return count;
        }

        /**
         * Continue Watching is checked first, so with no blocks and both extras on, position 0 is
         * Continue Watching and position 1 is the footer.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (hasContinueWatching && isContinueWatchingPosition(position))
            {
                return 0;
            } else if (hasFooter && isFooterPosition(position)) {
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Both setters refresh the whole list because changing either extra row shifts every
         * position.
         */
        public void setHasContinueWatching(boolean hasContinueWatching)
        {
            this.hasContinueWatching = hasContinueWatching;
            notifyDataSetChanged();
        }

        public void setHasFooter(boolean hasFooter)
        {
            this.hasFooter = hasFooter;
            notifyDataSetChanged();

        }

        private boolean isContinueWatchingPosition(int position)
        {
            return position == 0;
        }

        /**
         * Depends on getItemCount, so the footer is always the last row whatever the other rows
         * are.
         */
        private boolean isFooterPosition(int position)
        {
            return position == getItemCount() - 1;
        }

        protected RecyclerView.ViewHolder createContinueWatchingHolder(LayoutInflater inflater, ViewGroup parent)
        {
            return new ContinueWatchingViewHolder(inflater.inflate(R.layout.item_home, parent, false));
        }

        protected RecyclerView.ViewHolder createFooterHolder(LayoutInflater inflater, ViewGroup parent) {
            return new FooterViewHolder(inflater.inflate(R.layout.footer_view, parent, false));
        }

        /**
         * Caches the header, More button and nested row list from item_home; the nested list is
         * marked fixed-size.
         */
        class SectionViewHolder extends RecyclerView.ViewHolder
        {
            private RelativeLayout headerContainer;
            private TextView headerText;
            private TextView headerActionButton;
            private LinearLayout itemLayout;
            private RecyclerView itemRecyclerView;

            public SectionViewHolder(View itemView)
            {
                super(itemView);

                headerContainer = (RelativeLayout) itemView.findViewById(R.id.headerContainer);
                headerText = (TextView) itemView.findViewById(R.id.headerText);
                headerActionButton = (TextView) itemView.findViewById(R.id.headerActionButton);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_home_layout);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.homeItemRecyclerView);
                itemRecyclerView.setHasFixedSize(true);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder
        {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Uses the same item_home layout as section rows, but only its header text and nested list
         * are filled.
         */
        class ContinueWatchingViewHolder extends RecyclerView.ViewHolder
        {

            private RelativeLayout headerContainer;
            private TextView headerText;
            private TextView headerActionButton;

            private LinearLayout itemLayout;
            private RecyclerView itemRecyclerView;

            public ContinueWatchingViewHolder(View itemView)
            {
                super(itemView);

                headerContainer = (RelativeLayout) itemView.findViewById(R.id.headerContainer);
                headerText = (TextView) itemView.findViewById(R.id.headerText);
                headerActionButton = (TextView) itemView.findViewById(R.id.headerActionButton);

                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_home_layout);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.homeItemRecyclerView);
                itemRecyclerView.setHasFixedSize(true);

            }

        }


    }

    /**
     * Reads the sort options stored as a JSON array and selects the first as the current sort and
     * label. Any failure, including an empty array, is printed and ignored, leaving sortCode at
     * its earlier value.
     */
    private void loadSortOptions()
    {
        try {
            String sortFilterArray = preferences.getTvShowsSortFilterArray();
            JSONArray temp = new JSONArray(sortFilterArray);
            sortItems = ApiClient.getInstance().parseList(temp, Item.class);
            sortCode = sortItems.get(0).getCode();
            sortMechanismText.setText(sortItems.get(0).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before the view exists, because the progress bar is null until onCreateView.
     */
    public void hideProgress()
    {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends two events for a sort change: one with the title as both attribute key and value, and
     * one named by the prefix plus the title.
     */
    private void trackSortSelection(int position)
    {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(sortItems.get(position).getTitle(), sortItems.get(position).getTitle());
        AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowsPageSort, attributes);
        AnalyticsTracker.getInstance().tagEvent(AnalyticsTracker.tvShowsSortPrefix + sortItems.get(position).getTitle());
    }

    /**
     * Logs a click by type; null objects and other types send nothing.
     */
    private void trackItemClick(Object object)
    {
        if (object != null)
        {
            HashMap<String, String> attributes = new HashMap<>();
            if (object instanceof Show)
            {
                // Whole shows report their own name and id, while episodes report their parent
                // show's name and id.
                if (((Show) object).getDataType().equalsIgnoreCase(Type.tvshow.toString()))
                {
                    attributes.put(AnalyticsTracker.tvShowName, ((Show) object).getName());
                    attributes.put(AnalyticsTracker.tvShowId, "" + ((Show) object).getId());
                }
                else
                {
                    attributes.put(AnalyticsTracker.tvShowName, ((Show) object).getTvShowName());
                    attributes.put(AnalyticsTracker.tvShowId, "" + ((Show) object).getTvShowId());
                }
                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowsSection + ((Show) object).getSectionName(), attributes);
            }
            else if (object instanceof Section)
            {
                // A More tap sends the section title with the suffix and no attributes.
                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowsSection + ((Section) object).getTitle() + AnalyticsTracker.moreSuffix, attributes);
            }
            else if (object instanceof PlayerData)
            {
                attributes.put(AnalyticsTracker.tvShowName, ((PlayerData) object).getTvShowName());
                attributes.put(AnalyticsTracker.tvShowId, "" + ((PlayerData) object).getTvShowId());

                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowsSection + "Continue Watching", attributes);
            }
        }
    }


}
