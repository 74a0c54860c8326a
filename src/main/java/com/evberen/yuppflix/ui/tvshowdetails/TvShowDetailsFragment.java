/*
 * Shows one TV show's details, fetched by the code in the fragment arguments, and lets the user
 * switch seasons, page through episodes and start playback. onResult parses the details, caches
 * the selected season under its id in seasonDataMap, finds its index in seasons, then fills the
 * header, episode list, watch button and season spinner in that order. Another season is served
 * from that cache or fetched through a second request manager, whose callback appends each page to
 * the cache and redraws the list. Watch and episode clicks build PlayerData from the cached
 * episodes; the remaining callbacks chain price info, package upgrade and payment status handling.
 */
package com.evberen.yuppflix.ui.tvshowdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.EpisodeStatus;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.ShowDetailsResponse;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.ui.activity.DetailsFragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseCallback for the details request and as the ItemClickListener for episode
 * rows. The host must be a DetailsFragmentHelperActivity, since loading indicators, toolbar title,
 * background and the navigation source are all reached by casting the activity to that type.
 * Several season and paging fields are public, so code outside this class can read or change them.
 */
public class TvShowDetailsFragment extends Fragment implements ResponseCallback, ItemClickListener {

    private static final String TAG = TvShowDetailsFragment.class.getSimpleName();
    /**
     * Captured in onAttach and used for the request managers, resources and every host call; the
     * episode callback skips its work once this activity is destroyed or finishing.
     */
    private Activity hostActivity;
    private View rootView;
    public Spinner seasonSpinner;
    private String tvShowCode;
    /**
     * Position in seasons of the selected season; -1 until onResult finds the season whose id
     * matches the response's selected season id. The spinner listener treats -1 as the first
     * selection, and updateWatchButton and bindShowDetails skip their season-based work while it
     * is negative.
     */
    public int selectedSeasonIndex = -1;
    private Show currentShow;
    private String tvShowName = "";
    private String[] seasonTitles;
    /**
     * Season entries in server order; spinner positions, seasonTitles and this list share indices,
     * so one index reads a season's title, id, description, play button info and episode total.
     */
    private List<ShowDetailsResponse.SeasonInfo> seasons;
    private Button watchNowButton, addToWishListButton, subscribeNowButton, episodeViewAllButton;
    private YuppTextView titleText, yearText, seasonText, seasonsCountText, languageText, episodeCountText, descriptionText, genreText, episodeNumberText, footerText, contentNotAvailableText;
    private Drawable placeholderDrawable;
    private ImageView posterImage;
    private ImageView ccImageView;
    private ImageView hdImageView;
    /**
     * detailsRequest reports to this fragment's onResult, priceInfoRequest to priceCallback and
     * upgradeRequest to transactionCallback; the last two are created in bindViews, the first in
     * onAttach.
     */
    private RequestManager detailsRequest, priceInfoRequest, upgradeRequest;
    public LinearLayout detailsLayout;
    public RelativeLayout episodesLayout;
    private RecyclerView episodesRecyclerView, recommendationRecyclerView;
    /**
     * Latest parsed details. Its selected season episodes are replaced whenever another cached
     * season is shown or a page arrives, so they mirror the cache entry of the selected season.
     */
    private ShowDetailsResponse tvShowResponse;
    private SectionListController episodesPresenter;
    /**
     * Paging cursor sent as last_index; taken from each response's lastIndex and reset to -1 when
     * a season with no cached episodes is fetched, so the request starts from the beginning.
     */
    public int lastEpisodeIndex = -1;
    private RequestManager episodesRequest;
    /**
     * Gate for loadMoreEpisodes: set when a page with episodes arrives or a season is chosen,
     * cleared before a fetch is scheduled and when a page comes back empty or the cached list
     * reaches the season's total.
     */
    public boolean hasMoreEpisodes = false;
    /**
     * Key into seasonDataMap for the season on screen; set from the response in onResult and from
     * seasons in the spinner listener.
     */
    public int selectedSeasonId = 0;
    /**
     * Per season id, a ShowDetailsResponse whose selected season episodes hold every page loaded
     * so far for that season; a season with no entry is fetched from its first page when chosen.
     */
    private HashMap<Integer, ShowDetailsResponse> seasonDataMap;
    /**
     * Count from the last details or episode response; a page count of 0 is what ends paging in
     * episodesCallback.
     */
    public int episodesCount = -1;
    /**
     * Play button info of the selected season, written by updateWatchButton; while it is null or
     * its text is empty, the watch button only shows a failure toast. Its status picks the branch
     * in the click handler.
     */
    private EpisodeStatus episodeStatus;
    /**
     * Source tag read from the host in bindViews; it is sent to analytics, stored in PlayerData
     * and drives resolveCategory.
     */
    private String navigatedFrom = "";
    private AppPreferences userSession;

    /**
     * Sets up what the fragment needs before its view exists: session preferences, the episode
     * list presenter and the details and episode request managers, the latter answering to
     * episodesCallback instead of this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        userSession = AppPreferences.getInstance(context);
        episodesPresenter = new SectionListController(context);
        detailsRequest = new RequestManager(hostActivity, this);
        episodesRequest = new RequestManager(hostActivity, episodesCallback);
        // The same drawable serves as Glide's placeholder and as its error image for the poster.
        placeholderDrawable = context.getResources().getDrawable(R.mipmap.default_tvshowdetails_tvshow_image);
    }

    /**
     * Cancels the details and episode requests before super.onDestroy, so their callbacks are
     * asked to stop for a fragment that is going away.
     */
    @Override
    public void onDestroy() {
        if (detailsRequest != null) {
            detailsRequest.cancelTask();
        }
        if (episodesRequest != null) {
            episodesRequest.cancelTask();
        }
        super.onDestroy();
    }

    /**
     * Needs a "code" string in the arguments, used as the show code in every details request. The
     * season cache is recreated with each new view, and views are bound before loadDetails because
     * onResult writes straight into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tvshow_originals_details, container, false);
        tvShowCode = getArguments().getString("code");
        seasonDataMap =  new HashMap<>();

        bindViews();
        loadDetails();

        return rootView;
    }

    /**
     * Finds every view, creates the price and upgrade request managers and wires the watch button.
     * The shared AppUtils codes are reset to "000" and "M" each time views bind; a watch click
     * later replaces them with the show id and "S".
     */
    public void bindViews() {
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.tvShowDetailsFragment);
        episodesLayout = (RelativeLayout)rootView.findViewById(R.id.episodeslayout);
        posterImage = (ImageView) rootView.findViewById(R.id.tvShowPoster);
        titleText = (YuppTextView) rootView.findViewById(R.id.tvShowTitle);
        yearText = (YuppTextView) rootView.findViewById(R.id.tvShowYear);
        seasonText = (YuppTextView) rootView.findViewById(R.id.tvShowSeason);
        genreText = (YuppTextView) rootView.findViewById(R.id.tvShowGenre);
        languageText = (YuppTextView) rootView.findViewById(R.id.tvShowLanguage);
        episodeCountText = (YuppTextView) rootView.findViewById(R.id.tvShowEpisodeCount);
        seasonsCountText = (YuppTextView) rootView.findViewById(R.id.tvShowSeasonsCount);
        seasonSpinner = (Spinner) rootView.findViewById(R.id.spinner_seasons);
        ccImageView = (ImageView) rootView.findViewById(R.id.ccImage);
        hdImageView = (ImageView) rootView.findViewById(R.id.hdImage);
        watchNowButton = (Button) rootView.findViewById(R.id.watchNow);
        addToWishListButton = (Button) rootView.findViewById(R.id.addToWishList);
        subscribeNowButton = (Button) rootView.findViewById(R.id.subscribeNow);
        descriptionText = (YuppTextView) rootView.findViewById(R.id.tvShowDescription);
        contentNotAvailableText = (YuppTextView) rootView.findViewById(R.id.contentnotavailable);
        // Hidden until a details request fails or returns an error status.
        contentNotAvailableText.setVisibility(View.GONE);
        episodeNumberText = (YuppTextView) rootView.findViewById(R.id.episodeNumber);
        episodesRecyclerView = (RecyclerView) rootView.findViewById(R.id.episodesRecyclerView);
        // The episode list grows as pages are appended, hence no fixed size, and with nested
        // scrolling off it moves together with the surrounding layout.
        episodesRecyclerView.setHasFixedSize(false);
        episodesRecyclerView.setNestedScrollingEnabled(false);
        episodeViewAllButton = (Button) rootView.findViewById(R.id.episodeViewAll);
        footerText = (YuppTextView) rootView.findViewById(R.id.footerTitle);
        recommendationRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommendationRecyclerView);
        recommendationRecyclerView.setHasFixedSize(true);
        priceInfoRequest = new RequestManager(hostActivity, priceCallback);
        upgradeRequest = new RequestManager(hostActivity, transactionCallback);
        navigatedFrom = ((DetailsFragmentHelperActivity) getActivity()).navFrom;
        AppUtils.defaultCode = "000";
        AppUtils.platformCode = "M";
        // Acts on episodeStatus from updateWatchButton, so it depends on onResult having run.
        // Every branch other than playback opens a screen for result with this fragment, and
        // onActivityResult reloads the details only for request code 999.
        watchNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any season status exists, or when its label is empty, the click ends here
                // with the generic failure message.
                if (episodeStatus == null || episodeStatus.getText().length() < 1) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                    return;
                }
                AppUtils.defaultCode = "" + currentShow.getId();
                AppUtils.platformCode = "S";
                Intent intent = new Intent();
                intent.putExtra("from", "TV Shows>");
                // Status 0 opens sign-in, 1 plays the season's first cached episode, 2 goes to
                // pricing or phone verification; any other value does nothing.
                switch (episodeStatus.getStatus()) {
                    case 0://login required
                        Navigator.getInstance(getActivity()).openContentForResult(Type.nav_signin_fromDetails.toString(), intent, TvShowDetailsFragment.this);
                        break;
                    case 1://watch now
                        if (currentShow != null) {
                            HashMap<String, String> dataMap = new HashMap<>();
                            // Playing needs at least one cached episode in the selected season:
                            // a season whose fetch failed or found nothing has no cache entry.
                            // The episode id comes from the season's play button info, while name,
                            // number, dates and image come from the first cached episode.
                            if (seasonDataMap.get(selectedSeasonId) != null && tvShowResponse.getSelectedSeasonEpisodes().getCount() > 0){
                                dataMap.put("tvshowId", "" + tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().get(0).getTvShowId());
                                dataMap.put("episodeId", "" + seasons.get(selectedSeasonIndex).getPlayButtonInfo().getEpisodeId());
                                dataMap.put("tvshowName", tvShowResponse.getInfo().getName());
                                dataMap.put("tvshowImageUrl", "" + tvShowResponse.getInfo().getIconUrl());
                                dataMap.put("fromdetails", "1");
                                // The label joins season title and first cached episode number,
                                // e.g. title "Season 2" and episode 1 give "Season 2 | Episode 1";
                                // the same text becomes the player description below.
                                dataMap.put("tvshowEpisode", seasons.get(selectedSeasonIndex).getSeasonDetails().getTitle() + " | Episode " + seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getNumber());
                                PlayerData playerData = new PlayerData();
                                playerData.setId("" + seasons.get(selectedSeasonIndex).getPlayButtonInfo().getEpisodeId());
                                playerData.setTvShowId("" + tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().get(0).getTvShowId());
                                playerData.setName(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getName());
                                playerData.setTvShowName(tvShowResponse.getInfo().getName());
                                playerData.setTelecastDate(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getTelecastDate());
                                playerData.setGenre(tvShowResponse.getInfo().getGenre());
                                playerData.setLanguage(tvShowResponse.getInfo().getLanguage());
                                playerData.setDataType(Type.tvshow.toString());
                                playerData.setPosterImageUrl(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getIconUrl());
                                playerData.setNumber(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getNumber());
                                playerData.setSeasonNumber(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getSeasonNumber());
                                playerData.setDescription(seasons.get(selectedSeasonIndex).getSeasonDetails().getTitle() + " | Episode " + seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getNumber());
                                playerData.setSubTitle(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(0).getSubtitle());
                                playerData.setNavigatedFrom(navigatedFrom);
                                // Arrivals from search get the search category string; every other
                                // source gets the category derived by resolveCategory from
                                // navigatedFrom or the genre.
                                if (navigatedFrom.equalsIgnoreCase("yuppflix_search")) {
                                    playerData.setCategory(getActivity().getResources().getString(R.string.category_search));
                                } else {
                                    playerData.setCategory(resolveCategory(tvShowResponse.getInfo().getGenre()));
                                }

                                // The full cached episode list of the season travels with the
                                // chosen episode's PlayerData and the extras map.
                                Navigator.getInstance(hostActivity).openPlayer(Type.tvshow.toString(), buildEpisodesData(),
                                        playerData, dataMap, PlayerActivity.class);
                            }
                        }
                        break;
                    case 2://subscription or mobile verification required
                        // With mobile and card status both 1 the pricing page opens as a prorated
                        // request with loading shown; mobile status 0 starts phone verification;
                        // anything else opens pricing without proration.
                        if (userSession.getMobileStatus() == 1 && userSession.getCardStatus() == 1) {
                            ((DetailsFragmentHelperActivity) hostActivity).showLoading();
                            Intent intent1 = new Intent();
                            intent1.putExtra("playingcontentid", "" + tvShowResponse.getInfo().getId());
                            intent1.putExtra("playingcontentsource", "S");
                            intent1.putExtra("isproratedrequest", true);
                            intent1.putExtra("from", "TV Shows>");
                            Navigator.getInstance(getActivity()).openContentForResult(Type.nav_pricing_page.toString(), intent1, TvShowDetailsFragment.this);
                        } else if (userSession.getMobileStatus() == 0) {
                            // The pending mobile number is cleared first; a user with no stored
                            // number is sent to enter one, otherwise straight to the code screen.
                            userSession.setUpdatingMobileNumber("");
                            if (userSession.getMobileNumber().length() == 0)
                                Navigator.getInstance(getActivity()).openContentForResult(Type.nav_new_mobile_from_Details.toString(), intent, TvShowDetailsFragment.this);
                            else
                                Navigator.getInstance(getActivity()).openContentForResult(Type.nav_otp_fromDetails.toString(), intent, TvShowDetailsFragment.this);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.putExtra("playingcontentid", "" + tvShowResponse.getInfo().getId());
                            intent1.putExtra("playingcontentsource", "S");
                            intent1.putExtra("isproratedrequest", false);
                            intent1.putExtra("from", "TV Shows>");
                            Navigator.getInstance(getActivity()).openContentForResult(Type.nav_pricing_page.toString(), intent1, TvShowDetailsFragment.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Wraps the selected season's cached episodes for the player: the same list is set as shows
     * and as episodes and the count is its size, e.g. 12 cached episodes give count 12. Callers
     * must have checked that the season has a cache entry, as the watch handler does.
     */
    private Data buildEpisodesData() {
        Data data = new Data();

        data.setShows(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes());
        data.setEpisodes(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes());
        data.setCount(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().size());

        return data;
    }

    private void loadDetails() {
        ((DetailsFragmentHelperActivity) hostActivity).showLoading();
        // Sorted oldest first; the answer arrives in onResult, which hides the loading indicator
        // shown just before.
        detailsRequest.requestGet("https://api.streaming.example/media/app/api/v2/tvshows/tvshow/details?sort=oldest&code=" + tvShowCode);
    }

    /**
     * Only request code 999 reloads the details; other results are passed to the superclass and
     * otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            loadDetails();
        }
    }

    /**
     * Handles the details response. A session-expired code shows the dialog, a null or "-1" result
     * shows the not-available text, and a status of 1 fills the cache, indices and all views; any
     * other status shows an error message.
     */
    @Override
    public void onResult(String result, int responseCode) {

        ((DetailsFragmentHelperActivity) hostActivity).hideLoading();

        if (responseCode == hostActivity.getResources().getInteger(R.integer.Session_Expired_Response_code)) { // session
            GenericMethodUtils.getInstance(hostActivity).showSessionExpiredDialog(hostActivity, null);
        } else if (result == null || result.equalsIgnoreCase("-1")) {

            contentNotAvailableText.setVisibility(View.VISIBLE);

        } else {
            try {
                JSONObject jsonobj = new JSONObject(result);
                if (jsonobj.has("status") && jsonobj.getInt("status") == 1) {
                    JSONObject responsObj = jsonobj.getJSONObject("response");

                    // The parsed parts are put into a second ShowDetailsResponse, and that one
                    // becomes the cache entry for the selected season id.
                    tvShowResponse = (ShowDetailsResponse) ApiClient.getInstance().parseObject(responsObj, ShowDetailsResponse.class);

                    ShowDetailsResponse data = new ShowDetailsResponse();
                    data.setSelectedSeasonEpisodes(tvShowResponse.getSelectedSeasonEpisodes());
                    data.setInfo(tvShowResponse.getInfo());
                    data.setRecommendations(tvShowResponse.getRecommendations());
                    data.setSeasonsInfo(tvShowResponse.getSeasonsInfo());
                    data.setEpisodes(tvShowResponse.getEpisodes());
                    data.setSelectedSeasonId(tvShowResponse.getSelectedSeasonId());

                    seasons = data.getSeasonsInfo();

                    seasonDataMap.put(data.getSelectedSeasonId(), data);
                    selectedSeasonId = data.getSelectedSeasonId();
                    // The first page's lastIndex becomes the paging cursor, and a positive count
                    // allows loadMoreEpisodes to ask for the next page.
                    lastEpisodeIndex = data.getSelectedSeasonEpisodes().getLastIndex();
                    episodesCount = data.getSelectedSeasonEpisodes().getCount();
                    if (episodesCount > 0) {
                        hasMoreEpisodes = true;
                    }
                    currentShow = data.getInfo();
                    if (seasons != null) {
                        // Linear search for the season whose id equals the selected season id; if
                        // none matches, the index keeps its earlier value, -1 on the first load.
                        // The logging runs for each season checked.
                        for (int i = 0; i < seasons.size(); i++) {
                            Log.e("Test", "seasonid" + seasons.get(i).getSeasonDetails().getId());
                            Log.e("Test", "tv show seasonid" + tvShowResponse.getSelectedSeasonId());
                            Log.e("Test", "seasonid" + (seasons.get(i).getSeasonDetails().getId() == tvShowResponse.getSelectedSeasonId()));
                            if (seasons.get(i).getSeasonDetails().getId() == tvShowResponse.getSelectedSeasonId()) {
                                selectedSeasonIndex = i;
                                break;
                            }
                        }
                    }

                    // The header is filled only when the first page has an episode, whose season
                    // number labels it, e.g. 3 gives "Season 3".
                    if (tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().size() > 0) {
                        bindShowDetails(tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().get(0).getSeasonNumber());
                    }

                    // The spinner is set up last, after the cache, index, episode list and watch
                    // button, because the spinner's initial selection callback reads them.
                    setupEpisodes();
                    updateWatchButton(selectedSeasonIndex);
                    setupSeasonSpinner();

                    trackScreenView();
                } else {
                    // A server message is shown when present and the fragment is attached,
                    // otherwise the generic failure text; returning here keeps the details layout
                    // hidden.
                    if (jsonobj.has("error") && getActivity() != null)
                        Toast.makeText(getActivity(), jsonobj.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                    }
                    contentNotAvailableText.setVisibility(View.VISIBLE);
                    return;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills the header from the show info and sends the background image and title to the host;
     * activeSeasonNumber only sets the season label.
     */
    private void bindShowDetails(int activeSeasonNumber) {
        currentShow = tvShowResponse.getInfo();
        ((DetailsFragmentHelperActivity) hostActivity).loadBackgroundImage(currentShow.getBackgroundImage());
        ((DetailsFragmentHelperActivity) hostActivity).setToolbarTitle(currentShow.getName());
        Glide.with(hostActivity).load(currentShow.getIconUrl()).placeholder(placeholderDrawable).error(placeholderDrawable).into(posterImage);

        tvShowName = currentShow.getName();
        titleText.setText(tvShowName);
        try {
            // A telecast date that cannot be read leaves the year text as it was.
            yearText.setText(String.valueOf(AppUtils.getYear(currentShow.getTelecastDate())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        genreText.setText(currentShow.getGenre());
        seasonText.setText("Season " + activeSeasonNumber);

        seasonsCountText.setText(currentShow.getSubtitle());
        // The show's rating is stored in the shared preferences.
        userSession.setEpisodeRating(String.valueOf(currentShow.getRating()));
        languageText.setText(currentShow.getLanguage());
        episodeCountText.setText(currentShow.getEpisodesCount() + " Episodes");
        // Flags of 0 hide the subtitle and HD icons; any other value shows them.
        if (currentShow.getSubtitles() == 0) {
            ccImageView.setVisibility(View.GONE);
        } else {
            ccImageView.setVisibility(View.VISIBLE);
        }
        if (currentShow.getHd() == 0) {
            hdImageView.setVisibility(View.GONE);
        } else {
            hdImageView.setVisibility(View.VISIBLE);
        }

        // The description shown is the selected season's, not the show's; none while no season
        // matched (-1), until the spinner picks one. The tag is cleared so the new text is kept.
        if (selectedSeasonIndex >= 0) {
            descriptionText.setTag(null);
            descriptionText.setText(seasons.get(selectedSeasonIndex).getSeasonDetails().getDescription());
            makeExpandable(getActivity(), descriptionText, 2, getActivity().getResources().getString(R.string.txt_expand), true);
        }
    }

    /**
     * Updates the season label, year and description for the given index of seasons; an exception,
     * from a bad index or an unreadable date, leaves the remaining fields as they were.
     */
    private void showSeasonInfo(String seasonTitle, int index) {
        seasonText.setText(seasonTitle);
        try {
            String year = String.valueOf(AppUtils.getYear((seasons.get(index).getSeasonDetails().getTelecastDate())));
            // A computed year of 1970 is shown as an empty year.
            yearText.setText((year.equalsIgnoreCase("1970") ? "" : year));
            // Cleared so makeExpandable keeps this season's full text, not the previous one's.
            descriptionText.setTag(null);
            descriptionText.setText(String.valueOf(seasons.get(index).getSeasonDetails().getDescription()));
            makeExpandable(getActivity(), descriptionText, 2, getActivity().getResources().getString(R.string.txt_expand), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends two analytics events with the same attributes; nothing is sent while no show has been
     * parsed.
     */
    private void trackScreenView() {
        if (currentShow != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put(AnalyticsTracker.tvShowName, currentShow.getName());
            map.put(AnalyticsTracker.tvShowId, "" + currentShow.getId());
            map.put(AnalyticsTracker.tvShowLanguage, "" + currentShow.getLanguage());
            map.put(AnalyticsTracker.tvShowGenre, "" + currentShow.getGenre());
            map.put(AnalyticsTracker.tvShowNameEpisodeNumber, "" + currentShow.getNumber());
            map.put(AnalyticsTracker.source, navigatedFrom);
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowsDetailsPage, map);
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowDetailsPage, map);
        }
    }

    /**
     * Builds the season spinner from seasons; with no seasons the spinner is left untouched.
     * Titles are copied in list order, so a spinner position is also an index into seasons.
     */
    private void setupSeasonSpinner() {
        if (seasons == null || seasons.size() < 1)
            return;

        seasonTitles = new String[seasons.size()];
        for (int i = 0; i < seasons.size(); i++) {
            seasonTitles[i] = seasons.get(i).getSeasonDetails().getTitle();
        }

        // The adapter inflates the season row layout itself, and its rows also read seasons and
        // selectedSeasonIndex from this fragment.
        ArrayAdapter<String> spinnerAdapter = new SeasonSpinnerAdapter(
                getActivity(), R.layout.seasons_spinner_item, android.R.id.text1,
                seasonTitles);

        seasonSpinner.setAdapter(spinnerAdapter);
        // The selection is set before the listener is attached. The spinner still reports this
        // initial position to the listener, and that callback is served from the cache filled by
        // onResult. A reload detaches the earlier listener first, which would otherwise hear the
        // selection before the new rows exist.
        seasonSpinner.setOnItemSelectedListener(null);
        seasonSpinner.setSelection(selectedSeasonIndex);
        spinnerAdapter.setDropDownViewResource(R.layout.seasons_spinner_item);
        // With one season the spinner cannot be opened.
        if (seasons.size() < 2) {
            seasonSpinner.setEnabled(false);
            seasonSpinner.setClickable(false);
        } else {
            seasonSpinner.setEnabled(true);
            seasonSpinner.setClickable(true);
        }

        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Restyles the shown row in white, with the down arrow only when there are two or more
            // seasons, then records the new index and id. Later selections refresh the season
            // header and either reuse cached episodes or fetch the first page.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((ImageView) seasonSpinner.getSelectedView().findViewById(R.id.spinnerdownarrow))
                        .setVisibility(seasons.size() < 2 ? View.INVISIBLE : View.VISIBLE);
                ((TextView) seasonSpinner.getSelectedView().findViewById(R.id.seasonname)).setTextColor(hostActivity.getResources().getColor(R.color.white));
                ((TextView) seasonSpinner.getSelectedView().findViewById(R.id.episodescount)).setTextColor(hostActivity.getResources().getColor(R.color.white));

                // No index was matched in onResult, so this first selection only takes the
                // spinner's position and its season id; no episodes are loaded and the header
                // stays as bound.
                if (selectedSeasonIndex == -1) {
                    selectedSeasonIndex = parent.getSelectedItemPosition();
                    selectedSeasonId = seasons.get(selectedSeasonIndex).getSeasonDetails().getId();
                    ((ImageView) seasonSpinner.getSelectedView().findViewById(R.id.spinnerdownarrow))
                            .setVisibility(seasons.size() >= 2 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    selectedSeasonIndex = parent.getSelectedItemPosition();
                    selectedSeasonId = seasons.get(selectedSeasonIndex).getSeasonDetails().getId();
                    // Paging is reopened for the newly chosen season.
                    hasMoreEpisodes = true;
                    showSeasonInfo(seasons.get(selectedSeasonIndex).getSeasonDetails().getTitle(), selectedSeasonIndex);
                    if (seasonDataMap != null && seasonDataMap.containsKey(selectedSeasonId) && seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().size() > 0) {
                        // tvShowResponse and seasonDataMap are pointed at the same season data
                        // here. Click handlers index both with one position, so they must stay in
                        // step. A page still loading for the season left behind is cancelled, or it
                        // would be added to this one.
                        episodesRequest.cancelTask();
                        tvShowResponse.setSelectedSeasonEpisodes(seasonDataMap.get(seasons.get(selectedSeasonIndex).getSeasonDetails().getId()).getSelectedSeasonEpisodes());
                        // The cursor comes from the cached data, so the next page continues after
                        // what is already loaded.
                        lastEpisodeIndex = seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getLastIndex();
                        ((DetailsFragmentHelperActivity) hostActivity).loadBackgroundImage(seasons.get(selectedSeasonIndex).getSeasonDetails().getBackgroundImage());
                        episodesPresenter.updateData(Type.tvshowepisode.toString(), seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes());
                        updateWatchButton(selectedSeasonIndex);
                    } else {
                        // A season without cached episodes restarts the cursor at -1;
                        // episodesCallback stores the first page under selectedSeasonId when it
                        // arrives.
                        lastEpisodeIndex = -1;
                        ((DetailsFragmentHelperActivity) hostActivity).showLoading();
                        fetchEpisodes(seasons.get(selectedSeasonIndex).getSeasonDetails().getId());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Asks for the next page of the selected season. Paging stops, with the progress row hidden,
     * when the season has no cached list or the cached list already holds the season's episode
     * total, e.g. 10 cached of 10. Otherwise, if paging is open, the flag is cleared at once so
     * further calls within the delay schedule nothing, and after 1000 ms the progress row is shown
     * and the next page is fetched.
     */
    public void loadMoreEpisodes() {
        if (seasonDataMap.get(selectedSeasonId) != null
                && seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes() != null
                && seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes() != null) {
            if (seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().size()
                    >= seasons.get(selectedSeasonIndex).getSeasonDetails().getEpisodesCount()) {
                hasMoreEpisodes = false;
                episodesPresenter.getEpisodesAdapter().setProgressVisible(hasMoreEpisodes);
            }
        } else {
            hasMoreEpisodes = false;
            episodesPresenter.getEpisodesAdapter().setProgressVisible(hasMoreEpisodes);
            return;
        }

        if (hasMoreEpisodes) {
            hasMoreEpisodes = false;
            // A Handler built without arguments uses the calling thread's looper, so the delayed
            // fetch runs on that thread.
            final Handler pHandler = new Handler();
            pHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    episodesPresenter.getEpisodesAdapter().setProgressVisible(true);
                    fetchEpisodes(seasons.get(selectedSeasonIndex).getSeasonDetails().getId());
                }
            }, 1000);
        }
    }

    /**
     * Requests one page of a season's episodes, oldest first, after the lastEpisodeIndex cursor;
     * it needs currentShow from onResult for the show id.
     */
    private void fetchEpisodes(int seasonId) {
        episodesRequest.requestGet("https://api.streaming.example/media/app/api/v2/tvshows/tvshow/episodes?sort=oldest"
                + "&tvshow_id=" + currentShow.getId() + "&season_id=" + seasonId + "&last_index=" + lastEpisodeIndex);
    }

    /**
     * Receives episode pages; nothing happens once the host is gone. On failure the cached or an
     * empty list is shown again. A page with episodes is appended to the season's cached list and
     * replaces the cache entry; an empty page ends paging. A status other than 1 only hides the
     * progress row.
     */
    private ResponseCallback episodesCallback = new ResponseCallback() {
        @Override
        public void onResult(String result, int responseCode) {
            if (hostActivity == null || hostActivity.isDestroyed() || hostActivity.isFinishing())
                return;
            ((DetailsFragmentHelperActivity) hostActivity).hideLoading();
            // Even after a failed fetch the watch button is refreshed from the selected season's
            // play button info.
            if (result == null || result.equalsIgnoreCase("-1")) {
                if (seasonDataMap.containsKey(selectedSeasonId)) {
                    episodesPresenter.updateData(Type.tvshowepisode.toString(), seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes());
                } else {
                    Data data = new Data();
                    data.setEpisodes(new ArrayList<Show>());
                    episodesPresenter.updateData(Type.tvshowepisode.toString(), data);
                }
                updateWatchButton(selectedSeasonIndex);
                episodesPresenter.getEpisodesAdapter().setProgressVisible(false);
            } else {
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    if (jsonobj.has("status") && jsonobj.getInt("status") == 1) {
                        JSONObject responsObj = jsonobj.getJSONObject("response");
                        if (responsObj != null && responsObj.has("count")) {
                            if (responsObj.getInt("count") > 0) {
                                hasMoreEpisodes = true;
                                Data data =  (Data) ApiClient.getInstance().parseObject(responsObj, Data.class);
                                // When the season already has cached episodes, the new page is
                                // added to the end of that list and the combined list is kept,
                                // e.g. 10 cached plus a page of 10 shows 20.
                                if (seasonDataMap != null && seasonDataMap.containsKey(seasons.get(selectedSeasonIndex).getSeasonDetails().getId())
                                        && seasonDataMap.get(seasons.get(selectedSeasonIndex).getSeasonDetails().getId()).getSelectedSeasonEpisodes() != null) {
                                    List<Show> newList = data.getEpisodes();
                                    List<Show> oldList = seasonDataMap.get(seasons.get(selectedSeasonIndex).getSeasonDetails().getId()).getSelectedSeasonEpisodes().getEpisodes();
                                    oldList.addAll(newList);
                                    data.setEpisodes(oldList);
                                }
                                // The new entry and tvShowResponse hold the same Data, so the list
                                // shown and the list clicked by position stay in step; the cursor
                                // is stored both in the field and in the cached Data for the
                                // cache-hit path of the spinner.
                                ShowDetailsResponse showDetailsResponse = new ShowDetailsResponse();
                                showDetailsResponse.setSelectedSeasonEpisodes(data);
                                tvShowResponse.setSelectedSeasonEpisodes(data);
                                lastEpisodeIndex = responsObj.getInt("lastIndex");
                                episodesCount = responsObj.getInt("count");

                                seasonDataMap.put(selectedSeasonId, showDetailsResponse);
                                seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().setLastIndex(lastEpisodeIndex);

                                ((DetailsFragmentHelperActivity)hostActivity).loadBackgroundImage(seasons.get(selectedSeasonIndex).getSeasonDetails().getBackgroundImage());
                                episodesPresenter.updateData(Type.tvshowepisode.toString(), seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes());
                                updateWatchButton(selectedSeasonIndex);
                            } else {
                                hasMoreEpisodes = false;
                                episodesPresenter.getEpisodesAdapter().setProgressVisible(false);
                                if (seasonDataMap.containsKey(selectedSeasonId)) {
                                    episodesPresenter.updateData(Type.tvshowepisode.toString(), seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes());
                                }  else {
                                    Data data = new Data();
                                    data.setEpisodes(new ArrayList<Show>());
                                    episodesPresenter.updateData(Type.tvshowepisode.toString(), data);
                                }
                                updateWatchButton(selectedSeasonIndex);
                            }
                        }
                    } else {
                        episodesPresenter.getEpisodesAdapter().setProgressVisible(false);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            ((DetailsFragmentHelperActivity) hostActivity).hideLoading();
        }
    };

    /**
     * Sets the episode total label, the View All button and the vertical episode list fed from the
     * selected season's episodes, with this fragment as click listener; the progress row starts
     * hidden until loadMoreEpisodes shows it.
     */
    private void setupEpisodes() {
        episodeNumberText.setText(currentShow.getEpisodesCount() + " Episodes");
        episodeViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View All opens the episode list for the show's tvShowId under the "TV Shows>"
                // source.
                Navigator.getInstance(hostActivity).openViewAll(Type.episode.toString(), String.valueOf(currentShow.getTvShowId()), "", tvShowName, "TV Shows>");
            }
        });
        episodesPresenter.setOrientation(RecyclerView.VERTICAL);
        episodesPresenter.setAdapterForType(episodesRecyclerView, Type.tvshowEpisodes.toString(), tvShowResponse.getSelectedSeasonEpisodes(), TvShowDetailsFragment.this);
        episodesPresenter.getEpisodesAdapter().setProgressVisible(false);
        episodesRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Plays the clicked episode. position indexes both tvShowResponse's selected season episodes
     * and the cached list for selectedSeasonId, which are set together when a season or page is
     * loaded. Clicks do nothing while the list is empty or the item is not a Show.
     */
    @Override
    public void onItemClicked(Object item, int position) {
        if (item instanceof Show) {
            if (tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().size() >= 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put(AnalyticsTracker.episodeName, seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getName());
                map.put(AnalyticsTracker.episodeId, "" + ((Show) item).getId());
                // The event name is show name, season title and episode number joined by ">", e.g.
                // "Show>Season 1>Episode 4".
                AnalyticsTracker.getInstance().tagEventWithAttributes(tvShowResponse.getInfo().getName() + ">" + seasons.get(selectedSeasonIndex).getSeasonDetails().getTitle() + ">Episode " + seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getNumber(), map);
                HashMap<String, String> dataMap = new HashMap<>();

                dataMap.put("tvshowId", "" + tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().get(position).getTvShowId());
                dataMap.put("episodeId", "" + ((Show) item).getId());
                dataMap.put("tvshowName", tvShowResponse.getInfo().getName());
                dataMap.put("tvshowImageUrl", "" + tvShowResponse.getInfo().getIconUrl());
                dataMap.put("fromdetails", "1");
                // Uses the clicked item's own season and episode numbers, e.g. 2 and 5 give
                // "Season 2 | Episode 5".
                dataMap.put("tvshowEpisode", "Season " + ((Show) item).getSeasonNumber() + " | Episode " + ((Show) item).getNumber());

                PlayerData playerData = new PlayerData();
                playerData.setId("" + ((Show) item).getId());
                playerData.setTvShowId("" + tvShowResponse.getSelectedSeasonEpisodes().getEpisodes().get(position).getTvShowId());
                playerData.setName(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getName());
                playerData.setTvShowName(tvShowResponse.getInfo().getName());
                playerData.setTelecastDate(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getTelecastDate());
                playerData.setGenre(tvShowResponse.getInfo().getGenre());
                playerData.setLanguage(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getLanguage());
                playerData.setDataType(Type.tvshow.toString());
                playerData.setPosterImageUrl(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getIconUrl());
                playerData.setNumber(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getNumber());
                playerData.setSeasonNumber(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getSeasonNumber());
                playerData.setSubTitle(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getSubtitle());
                playerData.setDescription(seasons.get(selectedSeasonIndex).getSeasonDetails().getTitle() + " | Episode " + seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().get(position).getNumber());
                playerData.setNavigatedFrom(navigatedFrom);
                if (navigatedFrom.equalsIgnoreCase("yuppflix_search")) {
                    playerData.setCategory(getActivity().getResources().getString(R.string.category_search));
                } else {
                    playerData.setCategory(resolveCategory(tvShowResponse.getInfo().getGenre()));
                }
                // Same wrapping as buildEpisodesData: the whole cached season list goes to the
                // player with its size as count.
                Data data = new Data();
                data.setShows(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes());
                data.setEpisodes(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes());
                data.setCount(seasonDataMap.get(selectedSeasonId).getSelectedSeasonEpisodes().getEpisodes().size());

                Navigator.getInstance(hostActivity).openPlayer(Type.tvshow.toString(), data,
                        playerData, dataMap, PlayerActivity.class);
            }
        }
    }


    // Recycler view scroll listener
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

    /**
     * Maps navigatedFrom to an analytics category, trimmed and lower-cased, or "none". Banner tags
     * are tested before home tags because every banner tag also contains the home prefix, and the
     * tv-show branch excludes view-all tags for the same reason. E.g. the home prefix followed by
     * " Kids " gives "kids". Banner tags and unmatched sources use gener, and a gener that is null
     * or one character long gives "none".
     */
    public String resolveCategory(String gener) {
        String category = "none";
        if (navigatedFrom != null && navigatedFrom.contains("yuppflix_home_banner_")) {
            // Banner sources report the genre as given, without trimming or lower-casing.
            category = (gener == null || gener.length() <= 1) ? "none" : gener;
        } else if (navigatedFrom != null && navigatedFrom.contains("yuppflix_home_")) {
            category = navigatedFrom.replace("yuppflix_home_", "");
            category = (category.trim().length() < 1) ? "none" : category.trim().toLowerCase();
        } else if (navigatedFrom != null && navigatedFrom.contains("yuppflix_tvshow_") && !navigatedFrom.contains("yuppflix_tvshow_viewall")) {
            category = navigatedFrom.replace("yuppflix_tvshow_", "");
            category = (category.trim().length() < 1) ? "none" : category.trim().toLowerCase();
        } else if (navigatedFrom != null && navigatedFrom.contains("yuppflix_tvshow_viewall")) {
            category = navigatedFrom.replace("yuppflix_tvshow_viewall_", "");
            category = (category.trim().length() < 1) ? "none" : category.trim().toLowerCase();
        } else {
            category = (gener == null || gener.length() <= 1) ? "none" : gener;
        }
        return category;
    }

    /**
     * index is a position in the seasons list, or -1 while no season matched, which leaves the
     * button as it is. The stored episodeStatus is what the watch button's click handler acts on.
     * An empty or missing label falls back to "Watch Now".
     */
    private void updateWatchButton(int index) {
        // Called after the details load and after every episode fetch or cached season switch;
        // with no seasons info or no seasons it changes nothing.
        if (tvShowResponse == null || tvShowResponse.getSeasonsInfo() == null)
            return;

        if (tvShowResponse.getSeasonsInfo().size() == 0 || index < 0)  return;
        // A missing play button info is still stored, which leaves the label as it was and makes
        // the next watch click show the failure toast.
        episodeStatus = tvShowResponse.getSeasonsInfo().get(index).getPlayButtonInfo();
        if (watchNowButton != null && episodeStatus != null) {
            if (episodeStatus.getText() == null || episodeStatus.getText().length() == 0)
                watchNowButton.setText("Watch Now");
            else
                watchNowButton.setText(episodeStatus.getText());
        }
    }

    /**
     * Link span drawn in white, underlined only when the constructor flag is true. Its click does
     * nothing here; buildExpandableSpan supplies the toggle behaviour in a subclass.
     */
    public static class ToggleClickableSpan extends ClickableSpan {

        private boolean underlined = true;

        public ToggleClickableSpan(boolean underLinedText) {
            this.underlined = underLinedText;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underlined);
            ds.setColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Shortens a text view to a few lines and appends a clickable label that toggles between the
     * short and the full text. The tag keeps the full original text and is set only on the first
     * call, so later calls made on already shortened text still restore the original; a caller
     * that sets a new text clears the tag first. Nothing
     * changes unless the laid-out text has more than two lines.
     */
    public static void makeExpandable(final Context mContext, final TextView tv,
                                      final int maxLines, final String expandableText, final boolean viewMore) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

        // Measurement waits for the next layout pass, since line counts and line ends exist only
        // once the text is laid out.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself at once so it acts a single time per call, even
                // though its own setText calls cause more layouts.
                obs.removeGlobalOnLayoutListener(this);
                // Texts of two lines or fewer stay as they are, whatever maxLines asks.
                if (tv.getLineCount() > 2) {
                    int lineEndIndex;
                    String text;
                    // maxLines 0 cuts after the first line; room for the label plus seven
                    // characters, for the dots and spaces, is taken off the end of that line.
                    if (maxLines == 0) {
                        lineEndIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0, lineEndIndex - (expandableText.length() + 1 + 6)) + "... " + expandableText;
                        tv.setText(text);
                        // LinkMovementMethod lets the span receive taps, and the text passes
                        // through Html.fromHtml before the span is added.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                buildExpandableSpan(mContext, Html.fromHtml(tv.getText().toString()), tv, maxLines, expandableText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                    } else if (maxLines > 0 && tv.getLineCount() >= maxLines) {
                        lineEndIndex = tv.getLayout().getLineEnd(maxLines - 1);
                        text = tv.getText().subSequence(0, lineEndIndex - (expandableText.length() + 1 + 6)) + "...  " + expandableText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                buildExpandableSpan(mContext, Html.fromHtml(tv.getText().toString()), tv, maxLines, expandableText,
                                        viewMore), TextView.BufferType.SPANNABLE);
                    } else {
                        // Reached with maxLines -1 after expanding: the whole laid-out text is
                        // kept and the label follows after one space.
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandableText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(buildExpandableSpan(mContext, Html.fromHtml(tv.getText().toString()), tv, lineEndIndex,
                                expandableText, viewMore), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });
    }

    /**
     * Makes the first occurrence of the label in s clickable. A tap restores the full text from
     * the tag and calls makeExpandable again: an expand label leads to the full text with a
     * collapse label, a collapse label back to two lines with an expand label. With no label in s,
     * the text is returned without a span.
     */
    private static SpannableStringBuilder buildExpandableSpan(final Context mContext, final Spanned s, final TextView tv,
                                                              final int maxLine, final String spanableText, final boolean viewMore) {
        final String text1 = s.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        if (text1.contains(spanableText)) {
            ssb.setSpan(new ToggleClickableSpan(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        // Re-applying the current layout parameters asks the view to lay out
                        // again, so the listener added by the next makeExpandable call runs.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeExpandable(mContext, tv, -1, mContext.getResources().getString(R.string.txt_collapse), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeExpandable(mContext, tv, 2, mContext.getResources().getString(R.string.txt_expand), true);
                    }
                }
            }, text1.indexOf(spanableText), text1.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;
    }

    /**
     * Spinner adapter for season titles; an inner class because its rows read selectedSeasonIndex,
     * seasons and hostActivity from the fragment. Each row shows a title and that season's
     * subtitle.
     */
    public class SeasonSpinnerAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        int layoutResId;
        String[] seasonTitles;

        public SeasonSpinnerAdapter(Activity context, int layoutResourceId, int textViewResourceId,
                                    String[] objects) {
            super(context, textViewResourceId, objects);
            seasonTitles = objects;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = layoutResourceId;
        }

        /**
         * Inflates a fresh row for each call; the selected season's row is white with the down
         * arrow, the others greyish without it, and the divider is always shown.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = inflater.inflate(layoutResId, parent, false);
            View divider = row.findViewById(R.id.divider);
            TextView seasonName = (TextView) row.findViewById(R.id.seasonname);
            TextView episodesCount = (TextView) row.findViewById(R.id.episodescount);
            ImageView downArrow = (ImageView) row.findViewById(R.id.spinnerdownarrow);


            divider.setVisibility(View.VISIBLE);
            if (position == selectedSeasonIndex) {
                downArrow.setVisibility(View.VISIBLE);
                seasonName.setTextColor(Color.parseColor("#ffffff"));
                episodesCount.setTextColor(Color.parseColor("#ffffff"));
            } else {
                downArrow.setVisibility(View.INVISIBLE);
                seasonName.setTextColor(hostActivity.getResources().getColor(R.color.greyish));
                episodesCount.setTextColor(hostActivity.getResources().getColor(R.color.greyish));

            }

            seasonName.setText(seasonTitles[position].toString());
            episodesCount.setText(seasons.get(position).getSeasonDetails().getSubtitle());

            return row;
        }

        /**
         * Drop-down rows use the same layout, so the open list also highlights the current season.
         */
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        /**
         * The count comes from the titles array, which setupSeasonSpinner builds with one entry
         * per season.
         */
        @Override
        public int getCount() {
            return seasonTitles.length;
        }
    }

    /**
     * Receives results from the GenericMethodUtils call made in transactionCallback. Results are
     * dropped once the fragment or host is gone. A session-expired code shows the dialog, and a
     * null or "-1" result shows the unsuccessful-payment toast and hides loading.
     */
    public ResponseCallback paymentCallback = new ResponseCallback() {
        @Override
        public void onResult(String result, int responseCode) {
            if (getActivity() == null || (DetailsFragmentHelperActivity) hostActivity == null || ((DetailsFragmentHelperActivity) hostActivity).isFinishing() || ((DetailsFragmentHelperActivity) hostActivity).isDestroyed())
                return;

            if (responseCode == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) { // session
                GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
            } else if (result == null || result.equalsIgnoreCase("-1")) {
                if (result != null && result.equalsIgnoreCase("-2")) {

                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.card_payment_unsuccessful), Toast.LENGTH_LONG).show();
                }
                ((DetailsFragmentHelperActivity) hostActivity).hideLoading();

            } else {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.has("status")) {
                        JSONObject rootObject;
                        if (jsonobject.getInt("status") == 1) {

                            rootObject = jsonobject.getJSONObject("response");
                            // Inner status 1 marks the payment done, shows the server message or a
                            // success text and reopens details for this show code; 0 shows a
                            // failure text and opens the credit tab of the pricing page; 2 only
                            // reports that payment is in progress.
                            switch (rootObject.getInt("status")) {
                                case 1:
                                    ((DetailsFragmentHelperActivity) hostActivity).hideLoading();

                                    GenericMethodUtils.getInstance(getActivity()).paymentDone = true;

                                    if (rootObject.has("message") && rootObject.getString("message").trim().length() > 0) {
                                        Toast.makeText(getActivity(), rootObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.card_payment_success), Toast.LENGTH_LONG).show();


                                    Navigator.getInstance(hostActivity).openDetails(Type.tvshow.toString(), tvShowCode, "yuppflix_tvshowdetails");

                                    break;
                                case 0:
                                    ((DetailsFragmentHelperActivity) hostActivity).hideLoading();
                                    GenericMethodUtils.getInstance(getActivity()).paymentDone = true;
                                    if (rootObject.has("message") && rootObject.getString("message").trim().length() > 0)
                                        Toast.makeText(getActivity(), rootObject.getString("message"), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.card_payment_failed), Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent();
                                    intent.putExtra("paymenttab", "credit");
                                    Navigator.getInstance(getActivity()).openContentForResult(Type.nav_pricing_page.toString(), intent, TvShowDetailsFragment.this);
                                    break;
                                case 2:
                                    if (rootObject.has("message") && rootObject.getString("message").trim().length() > 0)
                                        Toast.makeText(getActivity(), rootObject.getString("message"), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.card_payment_inprocess), Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The top-level message is only logged.
                        if (jsonobject.has("message"))
                            Logger.log("transaction status message", jsonobject.getString("message"));
                    }

                    if (jsonobject.has("startTime")) {

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ((DetailsFragmentHelperActivity) hostActivity).hideLoading();

                }

            }
        }
    };

    /**
     * Handles price info from priceInfoRequest. With status 1 and a priceInfo field, a dialog
     * shows that text; onLeftClick posts a package upgrade with the response's id, answered by
     * transactionCallback, and onRightClick opens the operator tab of the pricing page only for
     * Middle East users, whose dialog also uses the operator button label.
     */
    private ResponseCallback priceCallback = new ResponseCallback() {
        @Override
        public void onResult(String result, int responseCode) {
            if (getActivity() == null)
                return;
            ((DetailsFragmentHelperActivity) hostActivity).hideLoading();

            if (responseCode == ((DetailsFragmentHelperActivity) hostActivity).getResources().getInteger(R.integer.Session_Expired_Response_code)) { // session
                GenericMethodUtils.getInstance(((DetailsFragmentHelperActivity) hostActivity)).showSessionExpiredDialog(((DetailsFragmentHelperActivity) hostActivity), null);
            } else if (result == null || result.equalsIgnoreCase("-1")) {
            } else {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.has("status")) {
                        if (jsonobject.getInt("status") == 1) {
                            final JSONObject rootObject = jsonobject.getJSONObject("response");
                            if (rootObject.has("id")) {
                            }
                            if (rootObject.has("freeTrial")) {
                            }
                            String pricetext = "";
                            if (rootObject.has("priceInfo")) {
                                pricetext = rootObject.getString("priceInfo");
                                String msg = pricetext;
                                String no = getActivity().getResources().getString(R.string.cancelbutton);
                                if (userSession.isMiddleEast())
                                    no = getActivity().getResources().getString(R.string.operatorbutton);

                                DialogHelper.show(getActivity(), "Payment Status", msg, no, getActivity().getResources().getString(R.string.proceedbutton), new DialogHelper.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                        HashMap<String, String> params = new HashMap<>();
                                        try {
                                            // Without an id the JSONException is printed and the
                                            // upgrade is posted without package_id.
                                            params.put("package_id", "" + rootObject.getLong("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        ((DetailsFragmentHelperActivity) hostActivity).showLoading();
                                        upgradeRequest.requestPost(params, "https://api.streaming.example/media/app/api/v1/payment/package/upgrade");
                                    }

                                    @Override
                                    public void onRightClick() {
                                        if (userSession.isMiddleEast()) {
                                            Intent intent1 = new Intent();
                                            intent1.putExtra("paymenttab", "operator");
                                            Navigator.getInstance(getActivity()).openContentForResult(Type.nav_pricing_page.toString(), intent1, TvShowDetailsFragment.this);
                                        }
                                    }
                                });

                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the upgrade response; a transaction id in it is stored in the session and passed on,
     * with paymentCallback, to GenericMethodUtils.startPaymentStatusPolling.
     */
    private ResponseCallback transactionCallback = new ResponseCallback() {
        @Override
        public void onResult(String result, int responseCode) {
            if (getActivity() == null)
                return;
            ((DetailsFragmentHelperActivity) hostActivity).hideLoading();

            if (responseCode == ((DetailsFragmentHelperActivity) hostActivity).getResources().getInteger(R.integer.Session_Expired_Response_code)) { // session
                GenericMethodUtils.getInstance(((DetailsFragmentHelperActivity) hostActivity)).showSessionExpiredDialog(((DetailsFragmentHelperActivity) hostActivity), null);
            } else if (result == null || result.equalsIgnoreCase("-1")) {
            } else {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.has("status")) {
                        if (jsonobject.getInt("status") == 1) {
                            JSONObject rootObject = jsonobject.getJSONObject("response");

                            if (rootObject.has("status")) {

                            }
                            if (rootObject.has("transcationId")) {
                                userSession.setTransactionId(rootObject.getString("transcationId"));
                                GenericMethodUtils.getInstance(getActivity()).startPaymentStatusPolling(getActivity(), paymentCallback);
                            }

                            if (rootObject.has("starttime")) {

                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

}
