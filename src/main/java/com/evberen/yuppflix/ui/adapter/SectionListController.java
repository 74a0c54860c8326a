/*
 * Builds and keeps the adapter for each list section, choosing it from a request type string
 * parsed by AppUtils.parseType. setAdapterForType first gives the RecyclerView a layout manager
 * built from layoutMode, spanCount and orientation. It then builds an adapter from the cast data
 * object and stores it in the field for that kind, replacing the previous one. updateData,
 * resetAdapter, applyGridSpans and disableGridSpans later reach the stored adapter by the same
 * request type, and do nothing while it is null. setSpanConfig and setOrientation must be called
 * before setAdapterForType for their values to shape the new layout manager.
 */
package com.evberen.yuppflix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evberen.base.common.AppUtils;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.DataBlock;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;

import java.util.ArrayList;
import java.util.List;

public class SectionListController extends BaseViewHolder {
    private final static String LOG_TAG = SectionListController.class.getSimpleName();

    /**
     * Used for every adapter and layout manager this controller builds.
     */
    private Context context;

    /**
     * There is one field per adapter kind, and each holds only the latest adapter of that kind.
     * Two lists of the same kind therefore share the later adapter for updates and resets.
     */
    private MovieAdapter movieAdapter;
    private TvShowRowAdapter tvShowAdapter;
    private ShowAdapter episodeAdapter;
    private EpisodesAdapter episodesAdapter;
    private AccountMenuAdapter accountAdapter;
    private AccountSubMenuAdapter preferencesAdapter;
    private FilterAdapter filterAdapter;
    private LanguagePrefAdapter languageAdapter;
    private GenreAdapter genresAdapter;
    private AccountUpdateAdapter accountUpdateAdapter;
    private SearchResultsAdapter searchAdapter;
    private AutoPlayAdapter playAdapter;
    private RelatedVideoAdapter relatedAdapter;
    private ContinueWatchingAdapter continueWatchingAdapter;

    /**
     * Read by setupRecyclerView: 0 gives a LinearLayoutManager in the stored orientation, and any
     * other value gives a vertical GridLayoutManager.
     */
    private int layoutMode = 0; // 0-Linear, 1-Grid
    /**
     * Sets the span count for new grid layouts and the full-row width of progress rows in
     * applyGridSpans. GridLayoutManager needs at least 1, so setSpanConfig must raise it before
     * grid mode is used.
     */
    private int spanCount = 0;
    private int orientation = LinearLayoutManager.HORIZONTAL;

    public SectionListController(Context context) {
        this.context = context;
    }

    /**
     * The object must be the type each case casts it to (Data, DataBlock, Search, or a list of
     * PlayerData); any other type throws ClassCastException. Types with no case fall to default,
     * which leaves the list without a new adapter or layout manager.
     */
    public void setAdapterForType(RecyclerView listView, String requestType, Object object, ItemClickListener clickListener) {
        switch (AppUtils.parseType(requestType)) {
            case movie:
            case movie_home:
            case movie_castcrew:
                setupRecyclerView(listView);
                movieAdapter = new MovieAdapter(context, ((Data) object).getMovies(), requestType, ((Data) object).getSectionName(), clickListener);
                listView.setAdapter(movieAdapter);
                break;
            // Unlike tvshow_home, this case accepts either Data or DataBlock through getShowsFrom
            // and getSectionNameFrom.
            case tvshow:
                setupRecyclerView(listView);
                tvShowAdapter = new TvShowRowAdapter(context, getShowsFrom(object), requestType, getSectionNameFrom(object), clickListener);
                listView.setAdapter(tvShowAdapter);
                break;
            case tvshow_home:
                setupRecyclerView(listView);
                tvShowAdapter = new TvShowRowAdapter(context, ((Data) object).getShows(), requestType, ((Data) object).getSectionName(), clickListener);
                listView.setAdapter(tvShowAdapter);
                break;
            case tvshow_originals_home:
                setupRecyclerView(listView);
                tvShowAdapter = new TvShowRowAdapter(context, ((DataBlock) object).getItems(), requestType, ((DataBlock) object).getTitle(), clickListener);
                listView.setAdapter(tvShowAdapter);
                break;
            case episode_home:
            case episode:
                setupRecyclerView(listView);
                episodeAdapter = new ShowAdapter(context, ((DataBlock) object).getItems(), requestType, ((DataBlock) object).getTitle(), clickListener);
                listView.setAdapter(episodeAdapter);
                break;
            // The progress row is turned on straight after attaching, so the trailing row shows
            // its ProgressBar from the first bind.
            case tvshowEpisodes:
                setupRecyclerView(listView);
                episodesAdapter = new EpisodesAdapter(context, ((Data) object).getEpisodes(), clickListener);
                listView.setAdapter(episodesAdapter);
                episodesAdapter.setProgressVisible(true);
                break;
            case account:
                setupRecyclerView(listView);
                accountAdapter = new AccountMenuAdapter(context, clickListener);
                listView.setAdapter(accountAdapter);
                break;
            case nav_language:
            case nav_language_fromsignup:
            case nav_language_fromAccountPreferences:
            case language:
                setupRecyclerView(listView);
                languageAdapter = new LanguagePrefAdapter(context, requestType, clickListener);
                listView.setAdapter(languageAdapter);
                break;
            case nav_genres:
            case nav_genres_fromAccountPreferences:
            case nav_genres_fromsignup:
            case genre:
                setupRecyclerView(listView);
                genresAdapter = new GenreAdapter(context, requestType, clickListener);
                listView.setAdapter(genresAdapter);
                break;
            case nav_account_settings:
            case nav_preferences:
                setupRecyclerView(listView);
                preferencesAdapter = new AccountSubMenuAdapter(context, requestType, clickListener);
                listView.setAdapter(preferencesAdapter);
                break;
            case nav_account_update:
                setupRecyclerView(listView);
                accountUpdateAdapter = new AccountUpdateAdapter(context, requestType, clickListener);
                listView.setAdapter(accountUpdateAdapter);
                break;
            case tvshows_filter_category:
            case tvshows_filter_genres:
            case movie_filter_category:
            case movie_filter_genres:
                setupRecyclerView(listView);
                filterAdapter = new FilterAdapter(context, requestType, clickListener);
                listView.setAdapter(filterAdapter);
                break;
            case nav_movies_search:
                setupRecyclerView(listView);
                searchAdapter = new SearchResultsAdapter(context, ((Search) object).getResults(), clickListener);
                listView.setAdapter(searchAdapter);
                break;
            // The play cases and the play_related cases each build one adapter class and set the
            // kind by passing Type.movie or Type.tvshow as a string.
            case play_movie:
                setupRecyclerView(listView);
                playAdapter = new AutoPlayAdapter(context, (Data)object, Type.movie.toString(), clickListener);
                listView.setAdapter(playAdapter);
                break;
            case play_tvshow:
                setupRecyclerView(listView);
                playAdapter = new AutoPlayAdapter(context, (Data)object, Type.tvshow.toString(), clickListener);
                listView.setAdapter(playAdapter);
                break;
            case play_related_movie:
                setupRecyclerView(listView);
                relatedAdapter = new RelatedVideoAdapter(context, (Data)object, Type.movie.toString(), clickListener);
                listView.setAdapter(relatedAdapter);
                break;
            case play_related_tvshow:
                setupRecyclerView(listView);
                relatedAdapter = new RelatedVideoAdapter(context, (Data)object, Type.tvshow.toString(), clickListener);
                listView.setAdapter(relatedAdapter);
                break;
            case episode_continue_watching:
                setupRecyclerView(listView);
                // The cast to List<PlayerData> is unchecked, so a wrong element type only fails once
                // items are read. The section name is fixed here rather than taken from the data.
                continueWatchingAdapter = new ContinueWatchingAdapter(context, (List<PlayerData>) object, Type.tvshow_home.toString(), "Continue Watching", clickListener);
                listView.setAdapter(continueWatchingAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for a null object or one that is neither Data nor DataBlock, and that null
     * reaches the adapter constructor unchanged.
     */
    public List<Show> getShowsFrom(Object obj) {
        List<Show> shows = null;
        if(obj != null) {
            if(obj instanceof Data)    shows = ((Data) obj).getShows();
            else if(obj instanceof  DataBlock)  shows = ((DataBlock)obj).getItems();
        }

        return shows;
    }

    /**
     * Follows the same rule as getShowsFrom: a Data gives its section name, a DataBlock gives its
     * title, and anything else gives null.
     */
    public String getSectionNameFrom(Object obj) {
        String sectionName = null;
        if(obj != null) {
            if(obj instanceof Data)    sectionName = ((Data) obj).getSectionName();
            else if(obj instanceof  DataBlock)  sectionName = ((DataBlock)obj).getTitle();
        }

        return sectionName;
    }

    /**
     * These three setters build a fresh adapter on each call and don't store it, so updateData and
     * resetAdapter can't reach it.
     */
    public void setArrayListAdapter(RecyclerView listView, ArrayList list, ItemClickListener clickListener) {
        setupRecyclerView(listView);
        listView.setAdapter(new BannerAdapter(context, list, clickListener));
    }

    public void setListAdapter(RecyclerView listView, List list, ItemClickListener clickListener) {
        setupRecyclerView(listView);
        listView.setAdapter(new CastAdapter(context, list, clickListener));
    }

    public void setStringArrayAdapter(RecyclerView listView, String[] dataArr, ItemClickListener clickListener) {
        setupRecyclerView(listView);
        listView.setAdapter(new PackageSummaryAdapter(context, dataArr, clickListener));
    }

    /**
     * Handles only movie, movie_castcrew, tvshow, episode, tvshowepisode and tvshowEpisodes; any
     * other type, including the _home variants, does nothing. The object is cast as in
     * setAdapterForType.
     */
    public void updateData(String requestType, Object object) {
        switch (AppUtils.parseType(requestType)) {
            case movie:
            case movie_castcrew:
                if (movieAdapter != null)
                    movieAdapter.addMovies(((Data) object).getMovies());
                break;
            case tvshow:
                if (tvShowAdapter != null)
                    tvShowAdapter.addShows(getShowsFrom(object));
                break;
            case episode:
                if (episodeAdapter != null)
                    episodeAdapter.addShows(((DataBlock) object).getItems());
                break;
            case tvshowepisode:
            // For episode lists, the new list replaces the old one through setEpisodes rather than
            // being passed to an add method.
            case tvshowEpisodes:
                if (episodesAdapter != null)
                    episodesAdapter.setEpisodes(((Data) object).getEpisodes());
                break;
        }
    }

    /**
     * Empties the stored adapter of the matching kind; the same six types as updateData are
     * handled and all others are ignored.
     */
    public void resetAdapter(String requestType) {
        switch (AppUtils.parseType(requestType)) {
            case movie:
            case movie_castcrew:
                if (movieAdapter != null)
                    movieAdapter.clearMovies();
                break;
            case tvshow:
                if (tvShowAdapter != null)
                    tvShowAdapter.clearShows();
                break;
            case episode:
                if (episodeAdapter != null)
                    episodeAdapter.clear();
                break;
            case tvshowepisode:
            case tvshowEpisodes:
                if (episodesAdapter != null)
                    episodesAdapter.clearEpisodes();
                break;
        }
    }

    /**
     * The list must already use a GridLayoutManager, because the manager is cast without a check,
     * so grid mode has to be set with setSpanConfig before setAdapterForType. Each lookup reads
     * the spanCount field on every call, so a later setSpanConfig also changes the width of the
     * last row.
     */
    public void applyGridSpans(RecyclerView listView, String requestType) {
        switch (AppUtils.parseType(requestType)) {
            case movie:
                if (movieAdapter != null) {
                    // Example: spanCount 3 and 7 items give position 6 all three spans, so it sits
                    // on its own row below two rows of three.
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) listView.getLayoutManager();
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // For movies, the last position always takes the full row, whatever
                            // its view type.
                            return (position == gridLayoutManager.getItemCount() - 1) ? spanCount : 1;
                        }
                    });
                    movieAdapter.setProgressVisible(true);
                }
                break;
            case tvshow:
                if (tvShowAdapter != null) {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) listView.getLayoutManager();
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // the last item spans the full row when it is of view type 0
                            return (position == gridLayoutManager.getItemCount() - 1
                                    && tvShowAdapter.getItemViewType(gridLayoutManager.getItemCount() - 1) == tvShowAdapter.TYPE_LOADING)
                                    ? spanCount : 1;
                        }
                    });
                    tvShowAdapter.showLoading();
                }
                break;
            case episode:
                if (episodeAdapter != null) {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) listView.getLayoutManager();
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // the last item spans the full row when it is of view type 0
                            return (position == gridLayoutManager.getItemCount() - 1
                                    && episodeAdapter.getItemViewType(gridLayoutManager.getItemCount() - 1) == episodeAdapter.progressViewType)
                                    ? spanCount : 1;
                        }
                    });
                    episodeAdapter.addLoadingItem();
                }
                break;
        }
    }

    /**
     * For movies, only the progress row is hidden and the full-row lookup stays. For tvshow and
     * episode, the stored config switches to a two-span grid, every position gets one span, and
     * the loading row is removed; nothing changes if the list has no layout manager.
     */
    public void disableGridSpans(RecyclerView listView, String requestType) {
        switch (AppUtils.parseType(requestType)) {
            case movie:
                if(movieAdapter != null)
                    movieAdapter.setProgressVisible(false);
                break;
            case tvshow:
                if(tvShowAdapter != null) {
                    // This changes only the stored config; the current layout manager keeps its
                    // span count until setupRecyclerView runs again.
                    setSpanConfig(1, 2);
                    GridLayoutManager gridLayoutManager = (GridLayoutManager)listView.getLayoutManager();
                    if(gridLayoutManager != null) {
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return 1;
                            }
                        });
                        tvShowAdapter.hideLoading();
                    }
                }
                break;
            case episode:
                if(episodeAdapter != null) {
                    setSpanConfig(1, 2);
                    GridLayoutManager gridLayoutManager = (GridLayoutManager)listView.getLayoutManager();
                    if(gridLayoutManager != null) {
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return 1;
                            }
                        });
                        episodeAdapter.removeLoadingItem();
                    }
                }
                break;
        }
    }

    /**
     * Creates a new layout manager on every call, which drops any span lookup set earlier by
     * applyGridSpans.
     */
    @Override
    protected void setupRecyclerView(RecyclerView listView) {
        if(layoutMode == 0) {
            listView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        } else {
            listView.setLayoutManager(new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Takes effect only for layout managers created afterwards by setupRecyclerView.
     */
    public void setSpanConfig(int layoutMode, int spanCount) {
        this.layoutMode = layoutMode;
        this.spanCount = spanCount;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * These getters return the latest adapter of each kind, or null if setAdapterForType has not
     * built one yet.
     */
    public GenreAdapter getGenresAdapter() {
        return genresAdapter;
    }

    public FilterAdapter getFilterAdapter() {
        return filterAdapter;
    }

    public LanguagePrefAdapter getLanguageAdapter() {
        return languageAdapter;
    }

    public EpisodesAdapter getEpisodesAdapter() {
        return episodesAdapter;
    }

    public MovieAdapter getMovieAdapter() { return movieAdapter; }
}
