/*
 * Builds a scrolling home screen of category rows: a banner carousel, content sections, an
 * optional personalised recommendation row and, for logged-out users, a promo row. When the
 * fragment becomes visible with an empty list, it fires separate requests for banners, sections,
 * recommendations, promo texts and partner details, each bound to its own callback in onAttach.
 * The callbacks write into shared fields (items, bannerItem, recommendedItem, promoTexts), and
 * responseCount makes the second of the banner and section responses call populateCategories,
 * which inserts the banner and placeholder rows. The recommendation row is merged by whichever of
 * the sections and recommendations callbacks finishes second, using recommendationsLoaded and
 * contentReady. Swipe-to-refresh resets the counters and refetches, and the first successful
 * response clears the old rows through resetIfRefreshing before HomeAdapter redraws them.
 */
package com.evberen.yuppflix.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Banner;
import com.evberen.base.data.model.CategoryItem;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Section;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.HomeActivity;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements ResponseCallback, ItemClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Row index of the banner carousel; it is unboxed both when used as an index in items.add and
     * when compared with an adapter position.
     */
    private static final Integer BANNER_POSITION = Integer.valueOf(0);

    /**
     * Throughout the fragment a user id longer than one character is treated as logged in and an
     * empty one as logged out.
     */
    private AppPreferences preferences;

    private Activity activity;
    private ProgressBar progressBar;
    private RecyclerView homeRecyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private SectionListController contentLoader;

    /**
     * Rows bound by HomeAdapter in adapter order; the adapter adds one footer position after the
     * last entry, so index i here is adapter position i.
     */
    private ArrayList<CategoryItem> items = new ArrayList<>();

    /**
     * True while the promo placeholder sits at index 2; onResume checks it to swap the placeholder
     * for recommendations once the user has logged in.
     */
    public boolean placeholderAdded = false;
    /**
     * Index of the recommendation row when a banner is at index 0; both addRecommendations and the
     * adapter use one less when bannerItem is null.
     */
    private int recommendedPosition = 1;

    private CategoryItem bannerItem, recommendedItem;

    /**
     * recommendationsLoaded is set once a recommendations response has been parsed, and the
     * sections callback then inserts the cached row itself; contentReady is set once sections are
     * merged, so a later recommendations callback inserts its row through addRecommendations.
     */
    private boolean recommendationsLoaded = false;
    private boolean contentReady = false;

    /**
     * Index 0 holds the promo title, 1 the description and 2 the button text; the array is handed
     * to the promo row adapter in onBindViewHolder.
     */
    private String[] promoTexts = new String[3];
    private RequestManager summaryRequest, sectionsRequest , bannersRequest , recommendationsRequest , partnerRequest;

    private YuppTextView emptyMessage;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set by the swipe listener and cleared inside resetIfRefreshing, so only the first successful
     * response after a swipe wipes the old rows.
     */
    private boolean isRefreshing = false;

    /**
     * Counts arrivals of the banner and section responses; a value above 1 means both have arrived
     * and the list can be populated. Reset to 0 on each swipe.
     */
    private int responseCount = 0;

    /**
     * Parses the banner list into bannerItem and counts toward the populate threshold shared with
     * the sections callback.
     */
    private ResponseCallback bannersCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int status) {

            // A null body or the literal "-1" is handled as a failed request by every callback in
            // this fragment.
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    // Clearing happens only after a usable response, so a failed refresh leaves
                    // the current rows on screen.
                    resetIfRefreshing();

                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("count")) {
                        int count = responseObject.getInt("count");
                        if (count > 0) {
                            // bannerItem is created whenever count is positive, so if every banner
                            // is filtered out it exists with no banners set, and the adapter then
                            // does not bind it as a carousel.
                            bannerItem = new CategoryItem();
                            ArrayList<Banner> contentList = (ArrayList<Banner>) ApiClient.getInstance().parseList(responseObject.getJSONArray("banners"), Banner.class);

                            ArrayList<Banner> banners = new ArrayList<>();
                            for (int i = 0; i < contentList.size(); i++) {
                                // Banners of the promo source type are dropped; only the rest
                                // reach the carousel.
                                if (!contentList.get(i).getSourceType().equalsIgnoreCase("yuppflixpromo"))
                                    banners.add(contentList.get(i));
                            }

                            if (banners != null && banners.size() > 0) {
                                bannerItem.setBanners(banners);
                            }
                        }
                    }

                } catch (Exception ignore) {
                }

            } else if (isRefreshing) {
                swipeRefresh.setRefreshing(false);
                return;
            }

            // Parse errors above are swallowed and still counted, so the list is populated even
            // when the banner JSON is malformed.
            responseCount++;

            // categories are shown once both banners and sections have arrived
            if (responseCount > 1)
                populateCategories();

        }
    };

    /**
     * Fills promoTexts for the logged-out promo row; nothing is redrawn here, so the texts appear
     * when that row is next bound.
     */
    private ResponseCallback promoCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int status) {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject titleObj = jsonObject.getJSONObject("title");
                    promoTexts[0] = titleObj.getString("text");

                    JSONObject descriptionObj = jsonObject.getJSONObject("description");
                    promoTexts[1] = descriptionObj.getString("text");
                    JSONArray buttonArray = jsonObject.getJSONArray("buttons");
                    // Each button overwrites index 2 and the saved pre-login text, so the last
                    // button in the array wins; with an empty array both keep their earlier
                    // values.
                    for (int i = 0; i < buttonArray.length(); i++) {
                        JSONObject buttonObj = buttonArray.getJSONObject(i);
                        promoTexts[2] = buttonObj.getString("text");
                        preferences.setPreLoginText(promoTexts[2]);
                    }
                } catch (Exception ignore) /*json parsing errors*/ {
                }
            }
        }
    };

    /**
     * Caches the first recommended section and inserts it right away only if the sections have
     * already been merged.
     */
    private ResponseCallback recommendationsCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int status) {
            // The session-expired status is compared with an integer resource; in that case only
            // the dialog is shown and nothing is parsed.
            if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else {
                emptyMessage.setVisibility(View.GONE);
                if (response != null && !response.equalsIgnoreCase("-1")) {
                    try {
                        // A successful recommendations response may be the first after a swipe, so
                        // it can also be the one that clears the old rows.
                        resetIfRefreshing();

                        JSONObject responseObject = new JSONObject(response);

                        if (responseObject.has("sections")) {
                            JSONArray sectionArray = responseObject.getJSONArray("sections");

                            List<CategoryItem> sections = new ArrayList<>();
                            if (sectionArray.length() > 0) {
                                sections.addAll((Collection<? extends CategoryItem>) ApiClient.getInstance().parseList(sectionArray, CategoryItem.class));
                            }

                            if (sections != null && sections.size() > 0) {
                                // Only the first returned section is kept as the recommendation
                                // row; with none, recommendedItem stays null while
                                // recommendationsLoaded still becomes true.
                                recommendedItem = sections.get(0);
                            }

                            recommendationsLoaded = true;

                        } else {
                            Logger.debug(TAG, "Either section or Data is missing");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (isRefreshing) {
                        swipeRefresh.setRefreshing(false);
                        return;
                    } else if (items == null || items.size() < 1) {
                        emptyMessage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        return;
                    }
                }

                // When contentReady is still false, the sections callback reads recommendedItem
                // itself, so the row is added exactly once in either arrival order.
                if (contentReady)
                    addRecommendations();

            }
        }
    };

    /**
     * Stores the partner id and name from a JSON reply into preferences; it has no effect on the
     * list.
     */
    private ResponseCallback partnerCallback = (response, status) -> {

        // getActivity is checked first because this lambda can run after the fragment has
        // detached.
        if (getActivity() != null && status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else if (response != null && !response.equalsIgnoreCase("-1")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null) {
                    if (jsonObject.has("partnerId")) {
                        preferences.setPartnerId(jsonObject.getString("partnerId"));
                    }
                    if (jsonObject.has("partnerName")) {
                        preferences.setPartnerName(jsonObject.getString("partnerName"));
                    }


                    Logger.debug("Partnerid", jsonObject.getString("partnerId"));
                    Logger.debug("PartnerName", jsonObject.getString("partnerName"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds one RequestManager per endpoint, each wired to its own callback; sections use this
     * fragment's onResult. These objects must exist before setUserVisibleHint or a swipe starts a
     * fetch.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = getActivity();

        preferences = AppPreferences.getInstance(context);
        contentLoader = new SectionListController(context);

        summaryRequest = new RequestManager(activity, promoCallback);
        sectionsRequest = new RequestManager(activity, this);
        bannersRequest = new RequestManager(activity, bannersCallback);
        recommendationsRequest = new RequestManager(activity, recommendationsCallback);

        partnerRequest = new RequestManager(activity, partnerCallback);

    }

    /**
     * Sets up the outer vertical list with HomeAdapter, the empty message and the swipe-to-refresh
     * handler; the footer row is enabled from the start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        homeRecyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        homeRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        homeRecyclerView.setLayoutManager(layoutManager);
        homeRecyclerView.setNestedScrollingEnabled(true);

        adapter = new HomeAdapter();
        homeRecyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyMessage = (YuppTextView) rootView.findViewById(R.id.contentnotavailable);
        emptyMessage.setVisibility(View.GONE);

        ((HomeAdapter) adapter).setFooterEnabled(true);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe is ignored while the initial spinner is still visible, so a refresh
                // never overlaps the first load.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    return;

                // The rows are not cleared here; resetIfRefreshing clears them when the first good
                // response arrives, and responseCount restarts so that banners and sections must
                // both arrive again.
                isRefreshing = true;
                contentReady = false;
                responseCount = 0;

                fetchHomeContent();
            }
        });
        swipeRefresh.setProgressBackgroundColorSchemeColor(getActivity().getResources().getColor(R.color.greyish));
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.bloodOrange));

        return rootView;
    }


    /**
     * Reports the item last clicked in the host activity and, if the promo placeholder is showing
     * but the user is now logged in, replaces it with recommendations.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof HomeActivity)
            trackItemClick(((HomeActivity) getActivity()).getClickedItem());

        if (placeholderAdded && preferences.getUserId().length() > 1) {
            refreshRecommendations();
            placeholderAdded = false;
        }


        Logger.debug(TAG, "onResume");

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        setUserVisibleHint(true);
    }

    /**
     * Starts every fetch only when the list is empty; on later visibility changes with rows
     * already present it only hides the spinner.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "setUserVisibleHint");

        if (isVisibleToUser && getActivity() != null) {

            if (items.size() == 0) {

                fetchPackageSummary();
                fetchPartnerDetails();

                fetchHomeContent();
            } else {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

            }
        }

    }


    /**
     * Cancels all five requests so no callback fires after destruction, then empties the shared
     * row list.
     */
    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        bannersRequest.cancelTask();
        sectionsRequest.cancelTask();
        summaryRequest.cancelTask();
        recommendationsRequest.cancelTask();
        partnerRequest.cancelTask();

        items.clear();

        super.onDestroy();

    }

    /**
     * Recommendations are requested only for logged-in users; banners and sections are always
     * requested, with sections limited to count=8. Each goes out on its own RequestManager, so
     * replies can come back in any order.
     */
    private void fetchHomeContent() {

        if (preferences.getUserId().length() > 1) {
            recommendationsRequest.requestGet("https://api.media.example/api/v1/movies/user/recommendations?userid=" + preferences.getUserId() + "&tenantid=" + preferences.getVendorIdOrDefault());
        }
        bannersRequest.requestGet("https://api.media.example/api/v1/banners/list?lang=" + preferences.getSessionLanguageFilter());

        sectionsRequest.requestGet("https://api.media.example/api/v1/sections/list?country=" + preferences.getCountryCode() + "&lang=" + preferences.getSessionLanguageFilter() + "&count=8");
    }

    private void fetchPackageSummary() {
        summaryRequest.requestGet("https://api.media.example/api/v1/static/content/package/summary?country=" + preferences.getCountryCode() + "&page_name=movies");
    }

    /**
     * Posts the user id, vendor id and a json format flag; the reply is handled by
     * partnerCallback.
     */
    private void fetchPartnerDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vuserId", preferences.getUserId());
        params.put("vtenantId", preferences.getVendorIdOrDefault());
        params.put("format", "json");
        partnerRequest.requestPost(params, "https://api.partner.example/mobileService_staging.svc/getPartnerDetails?");
    }

    /**
     * Handles the sections response: merges any cached recommendation first, appends sections that
     * have content, and counts toward the populate threshold.
     */
    @Override
    public void onResult(String response, int status) {
        // On session expiry the swipe spinner is stopped before the dialog is shown, and nothing
        // is counted.
        if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            swipeRefresh.setRefreshing(false);
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            emptyMessage.setVisibility(View.GONE);
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    resetIfRefreshing();

                    JSONObject responseObject = new JSONObject(response);

                    if (responseObject.has("sections")) {
                        JSONArray sectionArray = responseObject.getJSONArray("sections");

                        List<CategoryItem> sections = new ArrayList<>();
                        if (sectionArray.length() > 0) {
                            sections.addAll((Collection<? extends CategoryItem>) ApiClient.getInstance().parseList(sectionArray, CategoryItem.class));
                        }

                        // If the recommendations arrived before the sections, the recommended row
                        // goes first in the list here. Otherwise the recommendations callback adds it
                        // later through addRecommendations once contentReady is set.
                        if (recommendationsLoaded) {
                            if (recommendedItem != null) {
                                items.add(recommendedItem);
                                contentReady = true;
                            }
                        }

                        // Sections whose data count is zero are skipped, so empty sections never
                        // get a row.
                        for (CategoryItem itemList : sections) {
                            Data data = itemList.getData();
                            if (data.getCount() > 0)
                                items.add(itemList);
                        }

                        // Setting contentReady lets a recommendations response that arrives later
                        // insert its row through addRecommendations.
                        contentReady = true;

                        if (items == null || items.size() < 1)
                            emptyMessage.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed sections response returns before counting in both branches shown, so
                // the list is not populated from it.
                if (isRefreshing) {
                    swipeRefresh.setRefreshing(false);
                    return;
                } else if (items == null || items.size() < 1) {
                    emptyMessage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    return;
                }
            }

            // Incremented only after a response is handled; when the banner reply came first this
            // makes 2 and populateCategories runs.
            responseCount++;

            if (responseCount > 1)
                populateCategories();
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Adds the banner row and the promo placeholder to the merged sections, then shows the list.
     * Example, logged out with banner and sections S1, S2, S3: [S1,S2,S3] becomes [B,S1,S2,S3],
     * then [B,S1,P,S2,S3]. With no sections nothing is added or shown, not even the banner.
     */
    private void populateCategories() {
        Logger.debug(TAG, "populate Category data");

        if (items.size() > 0) {
            if (bannerItem != null) {
                items.add(BANNER_POSITION, bannerItem);
            }
            // logged-out users get a promo placeholder at position 2, when the list reaches it
            if (preferences.getUserId().length() < 1 && items.size() >= 2) {
                items.add(2, new CategoryItem());
                placeholderAdded = true;
            } else placeholderAdded = false;

            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
            homeRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts the cached recommendation row for logged-in users after the sections are in place.
     * Example with banner: [B,S1,S2] becomes [B,R,S1,S2]. Without banner pos drops to 0, so
     * [S1,S2] becomes [R,S1,S2]. A list of one row gets R appended at the end.
     */
    private void addRecommendations() {
        if (items != null && recommendedItem != null && preferences.getUserId().length() > 1) {
            if (items.size() > 1) {
                if ((items.size() - 1) >= recommendedPosition) {
                    int pos = recommendedPosition;
                    if (bannerItem == null) {
                        pos--;
                    }
                    items.add(pos, recommendedItem);
                } else
                    items.add(recommendedItem);
            } else {
                items.add(recommendedItem);
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onResume after login: removes the promo placeholder at index 2, identified by
     * its null data and placeholderAdded, then either redraws with a cached recommendation or
     * fetches one.
     */
    public void refreshRecommendations() {
        if (items != null) {
            if ((items.get(2)).getData() == null && placeholderAdded) {
                items.remove(2);
                placeholderAdded = false;
                // If no recommendation is cached, it is fetched. The recommendations callback then
                // inserts it, because contentReady stays true from the first load.
                if (recommendedItem == null) {
                    // The fetched row is inserted later by recommendationsCallback through
                    // addRecommendations, because contentReady is still true from the first load.
                    progressBar.setVisibility(View.VISIBLE);
                    recommendationsRequest.requestGet("https://api.media.example/api/v1/movies/user/recommendations?userid=" + preferences.getUserId() + "&tenantid=" + preferences.getVendorIdOrDefault());
                } else {
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    homeRecyclerView.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Lets the host switch the footer row on or off; calls before onCreateView has made the
     * adapter do nothing.
     */
    public void setFooterEnabled(boolean enable) {
        if (adapter != null)
            ((HomeAdapter) adapter).setFooterEnabled(enable);
    }

    /**
     * Logs the click, then routes by the clicked object's type: movies and shows open details,
     * sections open a view-all list, and banners act on their target type. The source string
     * passed on carries the section name so the destination knows where the click came from.
     */
    @Override
    public void onItemClicked(Object object, int position) {

        trackItemClick(object);
        if (object instanceof Movie) {
            Navigator.getInstance(activity).openDetails(Type.movie.toString(), ((Movie) object).getCode(), "yuppflix_home_" + ((Movie) object).getSectionName());
        } else if (object instanceof Show) {
            Navigator.getInstance(activity).openDetails(Type.tvshow.toString(), ((Show) object).getCode(), "yuppflix_home_" + ((Show) object).getSectionName());
        } else if (object instanceof Section) {
            Section section = (Section) object;

            Navigator.getInstance(activity).openViewAll(section.getType(), section.getCode(), section.getSort(), section.getTitle(), "Home>");

        } else if (object instanceof Banner) {
            Banner banner = (Banner) object;

            if (banner.getTargetType().equalsIgnoreCase("movie")) {
                Navigator.getInstance(activity).openDetails(Type.movie.toString(), banner.getTargetParams().getCode(), "yuppflix_home_banner_movie");
            } else if (banner.getTargetType().equalsIgnoreCase("tvshow")) {
                Navigator.getInstance(activity).openDetails(Type.tvshow.toString(), banner.getTargetParams().getCode(), "yuppflix_home_banner_tvshow");
            } else if (banner.getTargetType().equalsIgnoreCase("redirect")) {
                String url = banner.getTargetParams().getUrl();
                if (url != null && url.trim().length() > 0) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);

                    i.setData(Uri.parse(url));

                    getActivity().startActivity(i);
                }
            } else if (banner.getTargetType().equalsIgnoreCase("section")) {
                Navigator.getInstance(activity).openViewAll(Type.movie.toString(), banner.getTargetParams().getCode(), "", banner.getTitle(), "Home>");
            }

        }
    }

    /**
     * Sends one analytics event per click with name and id attributes; onResume passes the
     * activity's last clicked item, which may be null.
     */
    private void trackItemClick(Object object) {

        if (object == null)
            return;

        HashMap<String, String> parameterMapLocalytics = new HashMap<>();


        if (object instanceof Movie) {

            parameterMapLocalytics.put(AnalyticsTracker.movieName, ((Movie) object).getName());
            parameterMapLocalytics.put(AnalyticsTracker.movieId, ((Movie) object).getId() + "");
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.homeSectionPrefix + ((Movie) object).getSectionName(), parameterMapLocalytics);


        } else if (object instanceof Show) {

            parameterMapLocalytics.put(AnalyticsTracker.tvShowName, ((Show) object).getName());
            parameterMapLocalytics.put(AnalyticsTracker.tvShowId, ((Show) object).getId() + "");
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.homeSectionPrefix + ((Show) object).getSectionName(), parameterMapLocalytics);


        } else if (object instanceof Section) {

            // A section ("more") click is tagged with an event name built from the section title
            // plus the more suffix, and carries no attributes.
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.homeSectionPrefix + ((Section) object).getTitle() + AnalyticsTracker.moreSuffix, parameterMapLocalytics);


        } else if (object instanceof Banner) {

            parameterMapLocalytics.put(AnalyticsTracker.bannerName, ((Banner) object).getTitle());
            parameterMapLocalytics.put(AnalyticsTracker.bannerId, ((Banner) object).getId() + "");
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.homeBannerPage, parameterMapLocalytics);
            // Cleared between the two events so each carries only its own keys for the same
            // banner click.
            parameterMapLocalytics.clear();

            parameterMapLocalytics.put(AnalyticsTracker.bannerName, ((Banner) object).getTitle());
            parameterMapLocalytics.put(AnalyticsTracker.bannerId, ((Banner) object).getId() + "");
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.homeBanner, parameterMapLocalytics);


        }
    }

    /**
     * Wipes the previous load on the first successful response after a swipe and clears
     * isRefreshing, so later callbacks of the same refresh append instead of clearing again.
     */
    private void resetIfRefreshing() {

        if (isRefreshing) {
            if (items != null)
                items.clear();

            if (bannerItem != null)
                bannerItem = null;

            if (recommendedItem != null)
                recommendedItem = null;

            // contentReady goes back to false so a recommendations reply that comes before the new
            // sections waits for them instead of being inserted into an empty list.
            contentReady = false;
            if (emptyMessage != null)
                emptyMessage.setVisibility(View.GONE);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            isRefreshing = false;

        }
    }


    /**
     * Binds each row of items by position and adds one trailing footer. currentItem, section and
     * data are scratch fields overwritten on every bind.
     */
    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private CategoryItem currentItem;
        private Section section;
        private Data data;

        /**
         * Position bound last, used to pick the slide-in direction for the next bound row.
         */
        private int lastPosition = -1;

        private boolean hasHeader = false;
        private boolean hasFooter = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);

            LayoutInflater localInflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                return createEmptyHolder(localInflater, parent);
            } else if (viewType == 2) {
                return createFooterHolder(localInflater, parent);
            } else {
                return new CategoryViewHolder(view);
            }

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            if (holder1 instanceof EmptyFooterViewHolder || holder1 instanceof FooterViewHolder) {
                return;
            }

            currentItem = items.get(position);
            CategoryViewHolder holder = (CategoryViewHolder) holder1;
            holder.itemRecyclerView.setNestedScrollingEnabled(false);
            if (position == BANNER_POSITION && currentItem.getBanners() != null) {
                holder.headerContainer.setVisibility(View.GONE);
                holder.itemRecyclerView.setNestedScrollingEnabled(false);
                contentLoader.setArrayListAdapter(holder.itemRecyclerView, currentItem.getBanners(), HomeFragment.this);
            } else if (position == 2 && preferences.getUserId().length() < 1) {
                holder.headerContainer.setVisibility(View.GONE);
                holder.itemRecyclerView.setNestedScrollingEnabled(false);
                contentLoader.setStringArrayAdapter(holder.itemRecyclerView, promoTexts, HomeFragment.this);
            } else {
                holder.headerContainer.setVisibility(View.VISIBLE);

                section = currentItem.getSection();
                data = currentItem.getData();
                // Rows without data bind nothing further and get no animation.
                if (data == null)
                    return;

                holder.headerText.setVisibility(View.VISIBLE);

                // Matches the index addRecommendations used: 1 with a banner, 0 without, so the
                // recommendation row never shows the more button.
                int recIndex = bannerItem == null ? recommendedPosition - 1 : recommendedPosition;

                if (position == recIndex && recommendedItem != null) {
                    holder.actionButton.setVisibility(View.INVISIBLE);
                } else {
                    // The more button appears only when a section holds more than four entries.
                    holder.actionButton.setVisibility(data.getCount() > 4 ? View.VISIBLE : View.INVISIBLE);
                }

                holder.actionButton.setText(activity.getResources().getString(R.string.more));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> parameterMapLocalytics = new HashMap<>();
                        // The click reads items at click time using the bound position, so it
                        // opens whatever section sits there when tapped.
                        parameterMapLocalytics.put(items.get(position).getSection().getTitle(), items.get(position).getSection().getTitle());
                        AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.homeMore, parameterMapLocalytics);

                        onItemClicked(items.get(position).getSection(), position);
                    }
                });

                if (data.getCount() > 0) {

                    holder.headerText.setText(section.getTitle());
                    data.setSectionName(section.getTitle());
                    if (section.getType().equals(Type.movie.toString())) {
                        contentLoader.setAdapterForType(holder.itemRecyclerView, Type.movie_home.toString(), data, HomeFragment.this);
                        contentLoader.getMovieAdapter().setHasFooter(false);
                    } else if (section.getType().equals(Type.tvshow.toString()))
                        contentLoader.setAdapterForType(holder.itemRecyclerView, Type.tvshow_home.toString(), data, HomeFragment.this);

                    holder.itemRecyclerView.setNestedScrollingEnabled(false);
                }
            }
            // Rows reached by scrolling down slide up from the bottom; rows reached by scrolling
            // back slide down from the top.
            Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder1.itemView.startAnimation(animation);
            lastPosition = position;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.itemView.clearAnimation();
        }

        /**
         * Row count is the list size plus one for the footer, and one more if the header flag is
         * set.
         */
        @Override
        public int getItemCount() {
            int n = items.size();
            if (hasHeader) {
                n += 1;
            }
            if (hasFooter) {
                n += 1;
            }
            return n;
        }

        @Override
        public int getItemViewType(int position) {
            // The header check comes first, so with both flags on position 0 is the header; the
            // last position is the footer; everything else is a category row.
            return hasHeader && isFirstPosition(position) ? 0 : hasFooter && isLastPosition(position) ? 2 : 1;
        }

        public void setFooterEnabled(boolean enable) {
            this.hasFooter = enable;
            notifyDataSetChanged();
        }

        private boolean isFirstPosition(int position) {
            return position == 0;
        }

        private boolean isLastPosition(int position) {
            return position == getItemCount() - 1;
        }

        /**
         * Both holder kinds inflate the same footer layout; their distinct classes let
         * onBindViewHolder skip them before indexing items.
         */
        protected RecyclerView.ViewHolder createEmptyHolder(LayoutInflater localInflater, ViewGroup parent) {
            return new EmptyFooterViewHolder(localInflater.inflate(R.layout.footer_view, parent, false));
        }

        protected RecyclerView.ViewHolder createFooterHolder(LayoutInflater localInflater, ViewGroup parent) {
            return new FooterViewHolder(localInflater.inflate(R.layout.footer_view, parent, false));
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {


            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }

        class EmptyFooterViewHolder extends RecyclerView.ViewHolder {

            public EmptyFooterViewHolder(View itemView) {
                super(itemView);

            }
        }

        /**
         * Caches the header container, title, more button and the nested horizontal list of one
         * category row.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout headerContainer;
            private TextView headerText;
            private TextView actionButton;
            private RecyclerView itemRecyclerView;


            public CategoryViewHolder(View itemView) {
                super(itemView);

                headerContainer = (RelativeLayout) itemView.findViewById(R.id.headerContainer);

                headerText = (TextView) itemView.findViewById(R.id.headerText);
                actionButton = (TextView) itemView.findViewById(R.id.headerActionButton);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.homeItemRecyclerView);
                // The nested list is marked fixed-size so adapter changes inside it do not resize
                // the row.
                itemRecyclerView.setHasFixedSize(true);


            }
        }
    }
}
