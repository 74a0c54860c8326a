/*
 * Plays one movie or TV episode in an ExoPlayer inside a support Fragment whose host must be
 * PlayerActivity, and runs what surrounds that playback: analytics, watch-list progress, the
 * next-item and related-item panels, and the hand-off to casting. onCreateView copies the stream
 * URL, DRM license and start position into playerParams and calls preparePlayer, which parses them
 * and builds the track selector, player, analytics objects and PlaybackController, then prepares a
 * media source picked from the URL. Lifecycle callbacks release and rebuild the player, and
 * resumeWindow, resumePosition, seekPending and playWhenReady carry over so the rebuilt player
 * picks up where the old one stopped. When playback ends, onPlayerStateChanged saves progress,
 * releases the player and opens the next-item panel. That panel's countdown or an item click asks
 * PlayerActivity.loadStream for the next stream, while a started cast session replaces this
 * fragment with CastingFragment.
 */
package com.evberen.yuppflix.ui.playback.controller;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.conviva.api.player.PlayerStateManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.AppUtils;
import com.evberen.base.common.Logger;
import com.evberen.base.dao.UserWatchListEntity2;
import com.evberen.base.dao.UserWatchListEntity2Dao;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.PlaybackResponse;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.yuppflix.DemoApplication;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.tracking.AnalyticsTracker;
import com.evberen.yuppflix.tracking.ConvivaExoPlayerAnalytics;
import com.evberen.yuppflix.tracking.ConvivaTracker;
import com.evberen.yuppflix.tracking.YuppExoPlayerAnalytics;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.casting.CastingFragment;
import com.evberen.yuppflix.util.DividerDecoration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.greendao.query.Query;

/**
 * Receives ExoPlayer state and error callbacks, list item clicks, and PlaybackController index and
 * position events. Nearly every handler casts getActivity() to PlayerActivity and reads or writes
 * its public fields (data, nextEpisodeData, autoPlay, lastEpisode, contentType), so the fragment
 * cannot be hosted by any other activity.
 */
public class PlayerFragment extends Fragment implements ExoPlayer.EventListener, ItemClickListener, PlaybackController.IndexListener, PlaybackController.PositionListener {

    public static final String TAG = PlayerFragment.class.getSimpleName();
    /**
     * saveProgress treats a whole-number percentage at or above this as finished. For example,
     * 2,376,000 ms of a 2,400,000 ms episode gives 99, so the entry is removed and the next
     * episode is saved at position 0.
     */
    public static final Integer COMPLETE_PERCENT = 98;
    /**
     * Lowest percentage saveProgress stores. Below it the entry is removed instead, so a position
     * of 10,000 ms in a 2,400,000 ms episode (0%) leaves nothing on the watch list.
     */
    public static final Integer MIN_PERCENT = 1;
    /**
     * One static meter is shared by every instance. The adaptive video track selection reads it,
     * and so do data source factories built with useBandwidthMeter set to true.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default CookieHandler in onCreate, so HTTP requests made
     * through java.net share its cookies.
     */
    private static final CookieManager COOKIE_MANAGER;

    static {
        COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private final ArrayList<Object> pendingItems = new ArrayList<>();
    private final Handler mainHandler = new Handler();
    private SectionListController autoPlayAdapter;
    private SimpleExoPlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    private PlayerEventLogger playerEventListener;
    private ConvivaExoPlayerAnalytics analyticsEvents;
    private YuppExoPlayerAnalytics stateEvents;
    private MappingTrackSelector trackSelector;
    private TrackSelectionDialog trackSelectionHelper;
    private SimpleExoPlayer player;
    /**
     * Last state reported to onPlayerStateChanged. onItemClicked, the countdown's onFinish and
     * handleBackPress compare it with ExoPlayer.STATE_ENDED.
     */
    private int playbackState;
    private RecyclerView autoPlayRecycler, relatedRecycler;
    public RelativeLayout autoPlayLayout;
    public LinearLayout relatedLayout;
    private TextView nextTimerText, nextText, relatedText;
    public Button replayButton;
    private ImageView closeButton;
    private AppPreferences appConfig;
    private String contentId, contentName, contentType;
    private String posterUrl;

    private ConvivaTracker analyticsSession;
    /**
     * Set when a new player is built or after a player error. preparePlayer then builds a media
     * source, calls prepare and clears the flag, so later calls with the same player do nothing.
     */
    private boolean needsPrepare;
    /**
     * Starts true in onCreate. releasePlayer captures the old player's value, and preparePlayer
     * applies it to the next player.
     */
    private boolean playWhenReady;
    /**
     * True when releasePlayer saved a position to restore, or for a continue-watching episode. It
     * chooses the seek in preparePlayer and is passed inverted as prepare's reset flag, so the
     * seek is not discarded.
     */
    private boolean seekPending;
    /**
     * Window index that releasePlayer saves and the next preparePlayer seeks in.
     */
    private int resumeWindow;
    /**
     * Restore position in ms. It holds C.TIME_UNSET when the released window was not seekable, and
     * in that case preparePlayer seeks to the window's default position instead.
     */
    private long resumePosition;
    /**
     * Arguments read by PlayerParamsParser and preparePlayer: "playerurl", plus "drm_license_url"
     * and "drm_scheme_uuid" when addDrmLicense finds a licensed stream.
     */
    private Bundle playerParams;
    private long startPosition;
    public String currentId;
    public ArrayList<String> relatedIds;
    private String positionKey;
    private RelativeLayout controllerLayout;
    private PlaybackController playerControl;
    private CountDownTimer nextCountDown;
    /**
     * Continue-watching entries keyed by TV show id. saveProgress writes the whole map to
     * AppPreferences after each update, so one show keeps only its latest episode.
     */
    private HashMap<String, PlayerData> cachedPlayerData = new HashMap<>();

    private PlayerData playerData;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    private Data relatedData;
    private Activity hostActivity;
    private Handler handler;
    private CastSession castSession;
    private CastContext castManager;
    private SessionManager sessionManager;
    private Query<UserWatchListEntity2> watchListQuery;

    /**
     * Registered in every onResume. Only its onSessionStarted does anything, and that call starts
     * casting.
     */
    private final SessionManagerListener<Session> castListener = new CastSessionListener();
    private MenuItem castMenuItem;


    /**
     * The position itself is ignored; stateEvents reads the player's own position.
     */
    @Override
    public void onPositionChanged(int position) {
        if (stateEvents != null) {
            stateEvents.updatePosition();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * Runs after onCreate, so handler, dataSourceFactory and castManager already exist when
     * preparePlayer is called from here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_player, container, false);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // and the related, bandwidth and cast items do not appear.
        setHasOptionsMenu(true);
        autoPlayAdapter = new SectionListController(getActivity());
        playerParams = new Bundle();
        // Must run before preparePlayer, which hands the new player to playerView and reads it
        // back for PlaybackController.
        initPlayerView(rootView);
        // Looked up before preparePlayer because PlaybackController is built on this layout.
        controllerLayout = (RelativeLayout) rootView.findViewById(R.id.parent_controller);
        relatedText = (TextView) rootView.findViewById(R.id.relatedvideotext_id);
        appConfig = AppPreferences.getInstance(getActivity());
        // preparePlayer parses this key into the URI for the media source.
        playerParams.putString("playerurl", getArguments().getString("streamUrl"));
        PlaybackResponse streamData = ((PlayerActivity) getActivity()).streamData;
        // The DRM keys are added only when PlayerActivity already holds a stream response with at
        // least one stream; otherwise the player is built without a DRM session manager.
        if (streamData != null && streamData.getResponse().getStreams().size() > 0) {
            addDrmLicense(streamData);
        }
        playerParams.putLong(positionKey, getArguments().getLong("currentPosition"));
        // startPosition is what decides the resume path below. A non-zero value means an explicit
        // seek right after the player is prepared.
        startPosition = getArguments().getLong("currentPosition");
        posterUrl = getArguments().getString("posterImageUrl");
        contentType = getArguments().getString("type");
        contentId = getArguments().getString("id");
        contentName = getArguments().getString("name");


        // When the argument is absent, playerData keeps its previous value, and several later
        // methods read playerData directly.
        if (getArguments().getSerializable("PlayerData") != null)
            playerData = (PlayerData) getArguments().getSerializable("PlayerData");
        Logger.debug("casting", "2");

        String viewerId = appConfig.getUserId();
        Logger.debug("VideoView", "viewerId - " + viewerId);
        // A user id of "0" or an empty string means no signed-in user, so the device's Android id
        // is used as the analytics viewer id.
        if (viewerId.equalsIgnoreCase("0") || viewerId.length() < 1) {
            viewerId = AppUtils.getAndroidId(getActivity());
        }

        // Built before preparePlayer runs, since initAnalytics creates the analytics objects only
        // when analyticsSession is non-null.
        analyticsSession = new ConvivaTracker("ExoPlayer", AppUtils.getApiVersion(), "mobile", viewerId, appConfig.getCountryCode());


        seekPending = false;
        // seekPending stays false on this path, so preparePlayer does no restore seek. The seek to
        // startPosition happens right after it instead, in the current window.
        if (startPosition != 0) {
            resumePosition = startPosition;

            // Any non-empty next-episode list marks the activity as having next episodes, which
            // setControllerAutoHide below uses to enable the next button.
            if (((PlayerActivity) getActivity()).nextEpisodeData != null) {
                if (((PlayerActivity) getActivity()).nextEpisodeData.getEpisodes().size() > 0) {
                    ((PlayerActivity) getActivity()).hasNextEpisodes = true;
                }
            }
            preparePlayer(playerParams);
            // player is still null when PlayerParamsParser reported a DRM error, so there is
            // nothing to seek.
            if (player != null)
                player.seekTo(startPosition);
        } else {
            // A continue-watching episode resumes from the position stored in its PlayerData.
            // preparePlayer's continue-watching branch seeks there, because seekPending is false
            // at this point.
            if (contentType.equalsIgnoreCase(Type.episode_continue_watching.toString())) {
                ((PlayerActivity) getActivity()).hideProgress();
                resumePosition = playerData.getPlayPosition();
            } else {
                resumePosition = 0;
            }
            preparePlayer(playerParams);

        }
        // Only has an effect when preparePlayer created playerControl, and only for non-movie
        // content.
        setControllerAutoHide(((PlayerActivity) getActivity()).hasNextEpisodes);
        if (playerControl != null)
            playerControl.setItemIndex(0);

        // Both panels start hidden. showNextPanel and showRelatedContent make them visible later.
        autoPlayRecycler = (RecyclerView) rootView.findViewById(R.id.autoplayrecyclerview);
        autoPlayRecycler.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_item_divider));
        autoPlayLayout = (RelativeLayout) rootView.findViewById(R.id.autoplay_layout);
        autoPlayLayout.setVisibility(View.GONE);

        relatedRecycler = (RecyclerView) rootView.findViewById(R.id.relatedvideosrecyclerview);
        relatedRecycler.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_item_divider));
        relatedLayout = (LinearLayout) rootView.findViewById(R.id.relatedvideos_layout);
        relatedLayout.setVisibility(View.GONE);
        closeButton = (ImageView) rootView.findViewById(R.id.closeimg);
        // The close icon hides the related panel only. The auto-play panel is closed through back
        // or the related-videos menu item.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relatedLayout.getVisibility() == View.VISIBLE) {
                    relatedLayout.setVisibility(View.GONE);
                }
            }
        });

        nextTimerText = (TextView) rootView.findViewById(R.id.nextvideotimer_id);
        nextText = (TextView) rootView.findViewById(R.id.nextvideotext_id);
        replayButton = (Button) rootView.findViewById(R.id.player_replay);
        replayButton.setVisibility(View.GONE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayVideo();

            }
        });

        // An empty or missing id is not added to the recently watched list.
        currentId = getArguments().getString("id", "");
        if (currentId != null) {
            if (currentId.length() > 0) {
                ((PlayerActivity) getActivity()).addRecentlyWatched(currentId);
            }
        }
        // Holds the activity's list object itself, so later addRecentlyWatched calls show up here.
        relatedIds = ((PlayerActivity) getActivity()).recentlyWatchedIds;

        return rootView;


    }

    /**
     * Copies the license URL and DRM scheme UUID of the first stream whose type is "mpd" or
     * "playready" and that has license keys into playerParams. The outer break stops the loop
     * there, so later streams are ignored.
     */
    private void addDrmLicense(PlaybackResponse streamData) {
        for (int i = 0; i < streamData.getResponse().getStreams().size(); i++) {
            if ((streamData.getResponse().getStreams().get(i).getSType().equalsIgnoreCase("mpd") || streamData.getResponse().getStreams().get(i).getSType().equalsIgnoreCase("playready")) && streamData.getResponse().getStreams().get(i).getLicenseKeys() != null) {
                switch (streamData.getResponse().getStreams().get(i).getSType()) {
                    case "mpd":
                        playerParams.putString("drm_license_url", streamData.getResponse().getStreams().get(i).getLicenseKeys().getMpdLicenseUrl());
                        playerParams.putString("drm_scheme_uuid", C.WIDEVINE_UUID.toString());
                        break;
                    case "playready":
                        playerParams.putString("drm_license_url", streamData.getResponse().getStreams().get(i).getLicenseKeys().getPlayreadyLicenseUrl());
                        playerParams.putString("drm_scheme_uuid", C.PLAYREADY_UUID.toString());
                        break;
                }
                break;
            }
        }

    }

    /**
     * Movies return after their two events. Any other type is reported as a show. The map is
     * cleared between the two events so one event's keys are not sent with the other.
     */
    private void sendStartEvents() {
        if (playerData != null) {
            if (contentType.equalsIgnoreCase(Type.movie.toString())) {
                HashMap hashMap = new HashMap();
                hashMap.put(AnalyticsTracker.movieName, playerData.getName());
                hashMap.put(AnalyticsTracker.movieId, playerData.getId());
                hashMap.put(AnalyticsTracker.movieLanguage, playerData.getLanguage());
                hashMap.put(AnalyticsTracker.movieGenre, playerData.getGenre());
                hashMap.put(AnalyticsTracker.source, playerData.getNavigatedFrom());
                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.playerMovies, hashMap);
                hashMap.clear();
                hashMap.put(AnalyticsTracker.movieName, playerData.getName());
                hashMap.put(AnalyticsTracker.movieId, playerData.getId());
                hashMap.put(AnalyticsTracker.movieLanguage, playerData.getLanguage());
                hashMap.put(AnalyticsTracker.movieGenre, playerData.getGenre());
                hashMap.put(AnalyticsTracker.source, playerData.getNavigatedFrom());
                AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.moviePlayer, hashMap);
                return;
            }
            // Content types other than movie reach this point. The first event uses
            // tvShowNameEpisodeNumber as the key for the episode number and the second uses
            // tvShowEpisodeNumber; the numeric id and number become strings through concatenation
            // with "".
            HashMap hashMap2 = new HashMap();
            hashMap2.put(AnalyticsTracker.tvShowName, playerData.getTvShowName());
            hashMap2.put(AnalyticsTracker.tvShowId, "" + playerData.getTvShowId());
            hashMap2.put(AnalyticsTracker.tvShowLanguage, playerData.getLanguage());
            hashMap2.put(AnalyticsTracker.tvShowGenre, playerData.getGenre());
            hashMap2.put(AnalyticsTracker.tvShowNameEpisodeNumber, "" + playerData.getNumber());
            hashMap2.put(AnalyticsTracker.source, playerData.getNavigatedFrom());
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.playerTvShows, hashMap2);
            hashMap2.clear();
            hashMap2.put(AnalyticsTracker.tvShowName, playerData.getTvShowName());
            hashMap2.put(AnalyticsTracker.tvShowId, "" + playerData.getTvShowId());
            hashMap2.put(AnalyticsTracker.tvShowLanguage, playerData.getLanguage());
            hashMap2.put(AnalyticsTracker.tvShowGenre, playerData.getGenre());
            hashMap2.put(AnalyticsTracker.tvShowEpisodeNumber, "" + playerData.getNumber());
            hashMap2.put(AnalyticsTracker.source, playerData.getNavigatedFrom());
            AnalyticsTracker.getInstance().tagEventWithAttributes(AnalyticsTracker.tvShowsPlayer, hashMap2);
        }
    }


    /**
     * Returns an empty map when playerData is null; otherwise it fills one string per ContextKeys
     * entry, with "-1" wherever no value is available.
     */
    private Map<String, String> buildContextParams() {
        Map<String, String> contentParams = new HashMap();
        if (playerData != null) {
            String streamUrl = playerData.getStreamUrl();
            AppPreferences appConfig = AppPreferences.getInstance(getActivity());
            contentParams.put(ContextKeys.ATTRIBUTE1.getParamKey(), "-1");
            contentParams.put(ContextKeys.ATTRIBUTE2.getParamKey(), "-1");
            contentParams.put(ContextKeys.ATTRIBUTE3.getParamKey(), "-1");
            contentParams.put(ContextKeys.DEVICE_TYPE.getParamKey(), "mobile");
            contentParams.put(ContextKeys.CONTENT_TYPE.getParamKey(), contentTypeLabel());
            contentParams.put(ContextKeys.NAVIGATION_FROM.getParamKey(), playerData.getNavigatedFrom());
            contentParams.put(ContextKeys.VENDOR_ID.getParamKey(), appConfig.getVendorIdCode());
            contentParams.put(ContextKeys.IS_SUBSCRIBED.getParamKey(), ((PlayerActivity) getActivity()).hasSubscription ? "1" : "0");
            contentParams.put(ContextKeys.DEVICE_ID.getParamKey(), AppUtils.getApiVersion());
            contentParams.put(ContextKeys.APP_VERSION.getParamKey(), AppUtils.getAppVersionName(getActivity()));
            contentParams.put(ContextKeys.BOX_ID.getParamKey(), AppUtils.getAndroidId(getActivity()));
            contentParams.put(ContextKeys.USER_ID.getParamKey(), appConfig.getUserId());
            contentParams.put(ContextKeys.DEVICE_TYPE.getParamKey(), "mobileapp");
            contentParams.put(ContextKeys.DEVICE_CLIENT.getParamKey(), "android");
            contentParams.put(ContextKeys.COUNTRY.getParamKey(), appConfig.getCountryName());
            contentParams.put(ContextKeys.STATE.getParamKey(), appConfig.getRegion());
            contentParams.put(ContextKeys.CITY.getParamKey(), appConfig.getCity());
            contentParams.put(ContextKeys.SUB_CATEGORY.getParamKey(), "-1");
            contentParams.put(ContextKeys.PARTNER_ID.getParamKey(), appConfig.getPartnerId());
            contentParams.put(ContextKeys.PARTNER_NAME.getParamKey(), appConfig.getPartnerName());
            String streamUrl1 = streamUrl;
            // Movies have no channel, season or episode, so those are "-1", and an empty genre or
            // language is also sent as "-1". The show branch passes its values unchanged.
            if (contentType.equalsIgnoreCase(Type.movie.toString())) {
                contentParams.put(ContextKeys.CHANNEL_NAME.getParamKey(), "-1");
                contentParams.put(ContextKeys.PROGRAM_ID.getParamKey(), playerData.getId());
                contentParams.put(ContextKeys.CHANNEL_ID.getParamKey(), "-1");
                contentParams.put(ContextKeys.PROGRAM_NAME.getParamKey(), playerData.getName());
                contentParams.put(ContextKeys.SEASON_NUMBER.getParamKey(), "-1");
                contentParams.put(ContextKeys.EPISODE_NUMBER.getParamKey(), "-1");
                if (playerData.getGenre().length() != 0) {
                    contentParams.put(ContextKeys.GENRE.getParamKey(), playerData.getGenre());
                } else {
                    contentParams.put(ContextKeys.GENRE.getParamKey(), "-1");
                }
                contentParams.put(ContextKeys.AUTO_PLAY.getParamKey(), String.valueOf(((PlayerActivity) getActivity()).autoPlay));
                if (playerData.getLanguage().length() != 0) {
                    contentParams.put(ContextKeys.LANGUAGE.getParamKey(), playerData.getLanguage());
                } else {
                    contentParams.put(ContextKeys.LANGUAGE.getParamKey(), "-1");
                }
            } else {
                contentParams.put(ContextKeys.CHANNEL_NAME.getParamKey(), playerData.getTvShowName());
                contentParams.put(ContextKeys.CHANNEL_ID.getParamKey(), playerData.getTvShowId());
                contentParams.put(ContextKeys.PROGRAM_ID.getParamKey(), playerData.getId());
                contentParams.put(ContextKeys.PROGRAM_NAME.getParamKey(), playerData.getName());
                contentParams.put(ContextKeys.GENRE.getParamKey(), playerData.getGenre());
                contentParams.put(ContextKeys.LANGUAGE.getParamKey(), playerData.getLanguage());
                contentParams.put(ContextKeys.SEASON_NUMBER.getParamKey(), playerData.getSeasonNumber() + "");
                contentParams.put(ContextKeys.EPISODE_NUMBER.getParamKey(), playerData.getNumber() + "");
                contentParams.put(ContextKeys.AUTO_PLAY.getParamKey(), String.valueOf(((PlayerActivity) getActivity()).autoPlay));
            }
            // The CDN name comes from the full URL, including any query string.
            contentParams.put(ContextKeys.CONTENT_DELIVERY_NETWORK.getParamKey(), analyticsSession.getCdnName(streamUrl));
            contentParams.put(ContextKeys.INTERNET_PROVIDER.getParamKey(), "-1");
            contentParams.put(ContextKeys.CLIENT_IP.getParamKey(), appConfig.getTrueIp());
            contentParams.put(ContextKeys.VIDEO_LIST.getParamKey(), "-1");
            contentParams.put(ContextKeys.PRODUCT_NAME.getParamKey(), "vidapp");
            // split takes a regular expression and "?" is a metacharacter there, so it is quoted.
            // For example, "host/path/master.m3u8?token=x" splits into two parts and only
            // "host/path/master.m3u8" is reported; a URL without "?" gives one part and stays
            // whole.
            String[] separatedUrl = streamUrl.split(Pattern.quote("?"));
            if (separatedUrl.length > 1) {
                streamUrl1 = separatedUrl[0];
            }
            contentParams.put(ContextKeys.STREAM_URL.getParamKey(), streamUrl1);
            contentParams.put(ContextKeys.AD_TYPE.getParamKey(), "-1");

        }
        return contentParams;
    }

    /**
     * Unlike buildContextParams, this has no null check: it reads playerData, its navigatedFrom,
     * category, genre and language, and contentName directly.
     */
    private Map<String, String> buildProfileParams() {
        Map<String, String> contentParams = new HashMap<>();
        contentParams.clear();
        contentParams.put("yuppDeviceType", "mobile");
        contentParams.put("streamProtocol", AppUtils.getStreamType(playerData.getStreamUrl().toString()));
        contentParams.put("connectionType", AppUtils.getNetworkType(getActivity()));
        contentParams.put("playerVendor", "Internal");
        contentParams.put("playerVersion", "1.0");
        contentParams.put("deviceModel", Build.MODEL);
        // Five fields joined by "|": the vendor id, "1" only when both mobile and card status are
        // 1 (else "0"), the API version, "mobile" and "none". A vendor id of 7 with mobile status
        // 1 and card status 0 gives "7|0|<api version>|mobile|none".
        contentParams.put("userDetails", appConfig.getVendorIdOrDefault() + "|" + (appConfig.getMobileStatus() == 1 && appConfig.getCardStatus() == 1 ? "1" : "0") + "|" + AppUtils.getApiVersion() + "|" + "mobile" + "|none");

        contentParams.put("boxId", AppUtils.getAndroidId(getActivity()));
        contentParams.put("carrier", com.evberen.yuppflix.util.AppUtils.getSimOperator(getActivity()));
        contentParams.put("navigatingFrom", playerData.getNavigatedFrom().toLowerCase());
        contentParams.put("autoPlay", String.valueOf(((PlayerActivity) getActivity()).autoPlay));
        contentParams.put("tenantId", appConfig.getVendorIdOrDefault());
        contentParams.put("deviceId", AppUtils.getApiVersion());
        contentParams.put("clientAppVersion", AppUtils.getAppVersionName(getActivity()));
        contentParams.put("isSubscribed", ((PlayerActivity) getActivity()).hasSubscription ? "1" : "0");
        contentParams.put("category", playerData.getCategory().toLowerCase());
        contentParams.put("channelId", "" + contentId);
        contentParams.put("programId", playerData.getTvShowId());
        contentParams.put("episodeNumber", "" + playerData.getNumber());
        contentParams.put("programName", contentName.toLowerCase());
        contentParams.put("genre", playerData.getGenre().toLowerCase());
        contentParams.put("pLanguage", playerData.getLanguage().toLowerCase());
        contentParams.put("channel", "none");
        contentParams.put("pubDate", telecastDateLabel());
        // The genre is repeated in the first two slots, followed by the language and a literal
        // "false", all in lower case.
        contentParams.put("pDetails", playerData.getGenre().toLowerCase() + "|" + playerData.getGenre().toLowerCase() + "|" + playerData.getLanguage().toLowerCase() + "|false");
        contentParams.put("contentType", contentTypeLabel());

        return contentParams;
    }

    /**
     * A movie title uses contentId and the movie name. A show title uses the show id and name,
     * then "S" season ":E" episode, then the episode name, so season 2 episode 5 yields "... -
     * S2:E5 - " followed by the episode name.
     */
    private String buildTitle() {
        String title = "";
        if (contentType.equalsIgnoreCase(Type.movie.toString())) {
            title = "vidappmovie - [" + contentId + "] " + playerData.getName();
        } else {
            title = "vidappshow - [" + playerData.getTvShowId() + "] " + playerData.getTvShowName() + " - S" + playerData.getSeasonNumber() + ":E" + playerData.getNumber() + " - " + playerData.getName();
        }
        return title;
    }

    private String contentTypeLabel() {
        String contentTypeName = "";
        if (contentType != null) {
            // movie and movie_details map to the movie label, and every other non-null type maps
            // to the shows label.
            contentTypeName = contentType.equalsIgnoreCase(Type.movie.toString()) || contentType.equalsIgnoreCase(Type.movie_details.toString()) ? "vidapp" : "vidappshows";
        } else {
            contentTypeName = "none";
        }
        return contentTypeName;
    }

    /**
     * Movies report the release year their PlayerData holds, shows the raw telecast date, and a
     * missing date gives "none".
     */
    private String telecastDateLabel() {
        String telecastDate = "";
        // Both branches append the date to an empty string, so the result is the date's string
        // form for every content type.
        if (playerData.getTelecastDate() != null) {
            if (contentType.equalsIgnoreCase(Type.movie.toString()) || contentType.equalsIgnoreCase(Type.movie_details.toString())) {
                telecastDate = playerData.getTelecastDate() + "";
            } else {
                telecastDate = playerData.getTelecastDate() + "";
            }
        } else {
            telecastDate = "none";
        }
        return telecastDate;
    }

    /**
     * Builds the arguments CastingFragment needs, including the current position or 0 when no
     * player exists. Replacing player_container removes this fragment, so its pause, stop and
     * destroy callbacks release the player and analytics.
     */
    private void startCasting() {
        Bundle bundle = new Bundle();
        bundle.putString("casting_type", Type.casting.toString());
        bundle.putString("streamUrl", getArguments().getString("streamUrl"));
        bundle.putString("posterImageUrl", posterUrl);
        bundle.putString("type", contentType);
        bundle.putString("name", contentName);

        // Show id and show name are passed only for non-movie content; a movie's CastingFragment
        // receives neither.
        if (!contentType.equalsIgnoreCase(Type.movie.toString())) {
            bundle.putString("showid", getArguments().getString("showid"));
            bundle.putString("showname", playerData.getTvShowName());
        }
        bundle.putString("id", contentId);
        if (player == null) {
            bundle.putLong("position", 0);
        } else {
            bundle.putLong("position", player.getCurrentPosition());
        }

        bundle.putSerializable("PlayerData", playerData);
        getArguments().getString("posterImageUrl");
        getActivity();
        fragmentTransaction = fragmentManager.beginTransaction();

        Fragment castingFragment = new CastingFragment();
        castingFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.player_container, castingFragment);
        fragmentTransaction.commit();
    }

    /**
     * The view's own controller is turned off, because PlaybackController draws the controls over
     * controllerLayout, and the touch listener decides when they show.
     */
    private void initPlayerView(@Nullable ViewGroup rootView) {
        Logger.debug("casting", "3");
        playerView = (SimpleExoPlayerView) rootView.findViewById(R.id.player_view);
        playerView.requestFocus();
        playerView.setResizeMode(1);
        playerView.setUseController(false);
        playerView.setOnTouchListener(createTouchListener());
        playerView.setKeepScreenOn(true);
    }

    /**
     * Returns a listener that consumes every touch. While the auto-play or related panel is
     * visible, touches on the video do nothing; otherwise a finger-down toggles the controls and
     * the action bar together.
     */
    @NonNull
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (autoPlayLayout != null && autoPlayLayout.getVisibility() == View.VISIBLE) {

                } else if (relatedLayout != null && relatedLayout.getVisibility() == View.VISIBLE) {

                } else {

                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // With the replay button showing, a finger-down does not toggle the
                        // controls; the showFor call below keeps them up instead.
                        if (replayButton.getVisibility() != View.VISIBLE) {
                            if (playerControl.isShowing()) {
                                playerControl.hide();
                                ((AppCompatActivity) (getActivity())).getSupportActionBar().hide();
                            } else {
                                // The next button's state is refreshed before each show, because
                                // hasNextEpisodes on the activity can change while the controls
                                // are hidden.
                                if (!contentType.equalsIgnoreCase(Type.movie.toString())) {
                                    playerControl.setNextEnabled(((PlayerActivity) getActivity()).hasNextEpisodes);
                                }
                                playerControl.show();
                                ((AppCompatActivity) (getActivity())).getSupportActionBar().show();
                            }
                        }

                    }
                    // Runs for every event, not just finger-down, so each touch during replay
                    // restarts a 10,000 ms display.
                    if (replayButton.getVisibility() == View.VISIBLE)
                        playerControl.showFor(10000);
                }
                return true;

            }
        };
    }
    /**
     * The player's lifetime depends on Util.SDK_INT. Above 23 it is built in onStart and released in
     * onStop. Otherwise it is built in onResume and released in onPause. Each build callback needs
     * a matching release callback.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("casting", "4");
        if (Util.SDK_INT > 23) {
            preparePlayer(playerParams);
        }
    }

    @Override
    public void onResume() {
        Logger.debug("casting", "5");
        // The cast listener is registered on every resume and removed in onDestroy. It is also
        // removed in onPause or onStop when castSession.isConnected() is true.
        castManager.getSessionManager().addSessionManagerListener(castListener, CastSession.class);
        super.onResume();
        // The session is refreshed only when the stored one is still connected; a disconnected or
        // null session is left as it is.
        if (castSession != null && castSession.isConnected()) {
            castSession = castManager.getSessionManager().getCurrentCastSession();
        }
        // On SDK above 23, onStart normally built the player already and this call only covers a
        // null player. preparePlayer does nothing when a player exists and needsPrepare is false,
        // so calling it twice leaves the player as it is.
        if (Util.SDK_INT <= 23 || player == null) {
            preparePlayer(playerParams);
        }
    }


    @Override
    public void onDestroy() {
        // The player itself is released earlier, in onPause or onStop. Here the analytics objects
        // and PlaybackController are released, and the cast listener added in onResume is removed.
        super.onDestroy();
        castManager.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
        releaseAnalytics();
        if (playerControl != null) {
            playerControl.release();
        }
    }

    /**
     * The two analytics objects are cleaned up before the tracker's player state manager and
     * session are released.
     */
    private void releaseAnalytics() {
        if (analyticsEvents != null) {
            analyticsEvents.cleanup();
        }
        if (stateEvents != null) {
            stateEvents.cleanup();
        }
        if (analyticsSession != null) {
            analyticsSession.releasePlayerStateManager();
            analyticsSession.release();
        }

    }


    @Override
    public void onPause() {
        Logger.debug("casting", "6");
        super.onPause();
        // The listener stays registered while no cast session is connected, so a session started
        // while the fragment is paused still reaches onSessionStarted.
        if (castSession != null && castSession.isConnected()) {
            castManager.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
        }
        // Pairs with the onResume build on SDK 23 and below. releasePlayer(false) saves the
        // window, position and play state that the next preparePlayer restores.
        if (Util.SDK_INT <= 23) {
            pauseAnalytics();
            if (playerControl != null) {
                playerControl.release();
            }
            releasePlayer(false);
        }

    }

    @Override
    public void onStop() {
        Logger.debug("casting", "7");
        super.onStop();
        if (castSession != null && castSession.isConnected()) {
            castManager.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
        }
        // Pairs with the onStart build on SDK above 23, with the same save-and-release steps as
        // onPause.
        if (Util.SDK_INT > 23) {
            pauseAnalytics();
            if (playerControl != null) {
                playerControl.release();
            }
            releasePlayer(false);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first player starts as soon as it is ready; releasePlayer later replaces this with
        // the released player's value.
        playWhenReady = true;
        // Kept for startCasting, which begins its fragment transaction on this manager.
        fragmentManager = getFragmentManager();
        // Built with the shared bandwidth meter and used for HLS, progressive media and DASH and
        // SmoothStreaming chunks, but not for manifests or DRM license requests.
        dataSourceFactory = buildDataSourceFactory(true);
        castManager = CastContext.getSharedInstance(getActivity());
        castManager.registerLifecycleCallbacksBeforeIceCreamSandwich(getActivity(), savedInstanceState);
        // A session that was already connected when the fragment was created is kept; onResume
        // refreshes it only while it stays connected.
        castSession = castManager.getSessionManager().getCurrentCastSession();
        // Created on the thread running onCreate. The track selector, media sources and DRM
        // session manager post their events through it.
        handler = new Handler();
        // The static manager is installed once per process; later instances find it already set
        // and skip the call.
        if (CookieHandler.getDefault() != COOKIE_MANAGER) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_player, menu);
        // Attaches the cast button to the menu's casting item.
        castMenuItem = CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), menu, R.id.casting);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The related, bandwidth and cast items are hidden while the auto-play panel or the replay
        // button is visible. showNextPanel and handleBackPress call invalidateOptionsMenu so this
        // runs again after they change either view.
        if ((autoPlayLayout != null && autoPlayLayout.getVisibility() == View.VISIBLE) || replayButton.getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.relatedvideos).setVisible(false);
            menu.findItem(R.id.bandwidth).setVisible(false);
            menu.findItem(R.id.casting).setVisible(false);


        } else {
            menu.findItem(R.id.relatedvideos).setVisible(true);
            menu.findItem(R.id.bandwidth).setVisible(true);
            menu.findItem(R.id.casting).setVisible(true);

        }

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.relatedvideos:
                // Opening related content closes the auto-play panel and stops its countdown, so
                // no automatic jump happens while the user browses. The controller goes back to a
                // 5,000 ms timeout.
                if (autoPlayLayout != null && autoPlayLayout.getVisibility() == View.VISIBLE) {
                    autoPlayLayout.setVisibility(View.INVISIBLE);
                    cancelNextCountdown();
                    playerControl.setShowTimeout(5000);
                }
                if (playerControl != null)
                    playerControl.hide();
                // Only the tvshow type needs at least two next episodes; with fewer, a toast is
                // shown and the panel stays closed. Movies and other types open it directly.
                if (contentType.equalsIgnoreCase(Type.tvshow.toString())) {
                    if (((PlayerActivity) getActivity()).nextEpisodeData == null || ((PlayerActivity) getActivity()).nextEpisodeData.getEpisodes().size() < 2) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_related_content), Toast.LENGTH_LONG).show();
                        return true;
                    } else {
                        showRelatedContent();

                    }
                } else {
                    showRelatedContent();

                }
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                return true;
            case R.id.casting:
                // Only fetches the current session and session manager. Casting itself starts from
                // CastSessionListener.onSessionStarted.
                if (castSession == null && castManager != null){
                    castSession = castManager.getSessionManager().getCurrentCastSession();
                    sessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
                }

                return true;
            case R.id.bandwidth:
                // Does nothing until a player has been built and its track selector has made a
                // selection. The last argument selects renderer index 0 for the dialog.
                if (trackSelector != null && trackSelector.getCurrentSelections() != null) {
                    trackSelectionHelper.show(getActivity(), "Select Video Quality", trackSelector.getCurrentSelections().info, 0);
                }

                return true;
            // Home and every other item are left to the activity.
            case android.R.id.home:
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Works in two phases. While player is null, it builds the player and its listeners; then,
     * while needsPrepare is set, it builds a media source and prepares the player. A parse error
     * leaves player null, and the next lifecycle call tries again.
     */
    private void preparePlayer(Bundle bundle) {
        Logger.debug("casting", "12");
        if (player == null) {
            PlayerParamsParser playerBuilder = new PlayerParamsParser(bundle).parse();
            // PlayerParamsParser has already shown a DRM error toast when this returns.
            if (playerBuilder.isError()) {
                return;
            }

            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = playerBuilder.getDrmSessionManager();
            boolean preferExtensionDecoders = playerBuilder.isPreferExtension();

            // Event Listeners for analytics
            playerEventListener = new PlayerEventLogger();

            // Track Selector
            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            // The track selector is created before the player, because the player takes it and the
            // track dialog reads its selections.
            trackSelector = new DefaultTrackSelector(handler, videoTrackSelectionFactory);
            trackSelector.addListener(playerEventListener);
            trackSelectionHelper = new TrackSelectionDialog(trackSelector, videoTrackSelectionFactory);

            // drmSessionManager is null when the stream has no DRM keys, when SDK_INT is below 18,
            // or when building it failed with an exception other than UnsupportedDrmException.
            player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector,
                    new DefaultLoadControl(), drmSessionManager, preferExtensionDecoders);
            // initAnalytics needs the new player, because the analytics objects wrap it, and it
            // also sends the start events. Without an activity only the start events are sent.
            if (getActivity() != null) {
                initAnalytics();
            } else {
                sendStartEvents();
            }
            // Registers this fragment for onPlayerStateChanged and onPlayerError, which drive the
            // UI and the end-of-playback flow.
            player.addListener(this);

            player.setAudioDebugListener(playerEventListener);
            player.setVideoDebugListener(playerEventListener);
            player.setId3Output(playerEventListener);

            playerView.setPlayer(player);
            // The controller is bound to the player just set on playerView, so it has to follow
            // setPlayer.
            playerControl = new PlaybackController(getActivity(), controllerLayout, playerView.getPlayer());
            playerControl.setIndexListener(this);
            playerControl.setPositionListener(this);
            // stateEvents comes from initAnalytics. The extra listener is null when the
            // player-state analytics object could not be built.
            playerControl.setSeekListener(stateEvents.getSeekBarListener());
            playerControl.setExtraSeekListener(analyticsEvents != null ? analyticsEvents.getSeekBarListener() : null);

            Logger.debug("data  LIST" ,String.valueOf(((PlayerActivity)getActivity()).data));
            // The item count sizes the controller's next navigation: the activity's movie list for
            // movies, the next-episode list otherwise, and 0 when neither applies.
            if (contentType != null && contentType.equalsIgnoreCase(Type.movie.toString())) {
                playerControl.setItemCount(((Data)((PlayerActivity)getActivity()).data).getMovies().size());
            } else if (((PlayerActivity)getActivity()).nextEpisodeData != null) {
                playerControl.setItemCount(((PlayerActivity)getActivity()).nextEpisodeData.getEpisodes().size());
            } else {
                playerControl.setItemCount(0);
            }
            playerControl.updateContentInfo(contentType, getArguments().getString("name", ""), playerData.getSubTitle());

            // seekPending comes from releasePlayer. C.TIME_UNSET means the released window was not
            // seekable, so the rebuilt player starts at the window's default position.
            if (seekPending == true) {
                if(resumePosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(resumeWindow);
                }else{
                    player.seekTo(resumeWindow, resumePosition);
                }
            }else if(contentType.equalsIgnoreCase(Type.episode_continue_watching.toString())){
                // resumePosition was taken from playerData in onCreateView. A player rebuilt after
                // release takes the restore branch above instead, because releasePlayer sets
                // seekPending.
                player.seekTo(resumeWindow, resumePosition);
                // A restore seek too: the prepare below must keep it.
                seekPending = true;
            }
            player.setPlayWhenReady(playWhenReady);
            needsPrepare = true;
        }
        if (needsPrepare) {
            Logger.debug("casting", "13");
            // No "extension" key is put into playerParams in onCreateView, so the type normally
            // comes from the URL's last path segment.
            MediaSource mediaSource = buildMediaSource(Uri.parse(bundle.getString("playerurl")),
                    bundle.getString("extension"));
            // prepare's second argument resets the position. It is false after a restore seek so
            // the seek survives, and true otherwise so playback starts at the default position.
            player.prepare(mediaSource, seekPending ? false : true);
            needsPrepare = false;
        }
    }

    /**
     * Conviva analytics implementation
     */
    private void initAnalytics() {
        if (analyticsSession != null) {
            // Profile and content maps and the title are passed with the stream URL before any
            // session is created, so the session starts with this metadata.
            Map<String, String> premiumConfig = buildProfileParams();
            Map<String, String> contentParams = buildContextParams();
            analyticsSession.setContentMetadata(buildTitle(), premiumConfig, contentParams, playerData.streamUrl, false);
            try {
                // A failure here is printed and analyticsEvents stays null; the null checks in the
                // state, error and seek paths allow for that.
                PlayerStateManager playerStateManager = ConvivaTracker.getPlayerStateManager("ExoPlayer", "2.1.1");
                analyticsEvents = new ConvivaExoPlayerAnalytics(playerStateManager, player);
            } catch (Exception e) {
                e.printStackTrace();
            }

            StateMachine stateMachine = ConvivaTracker.getStateMachine();
            stateEvents = new YuppExoPlayerAnalytics(stateMachine, player);

            // A non-negative session id means a session already exists, and it is reused rather
            // than created again.
            if (ConvivaTracker.getSessionId() < 0) {
                analyticsSession.createSession();
            }

            // The inner event logger keeps its own references, so it reaches the analytics objects
            // for this player.
            playerEventListener.setAnalyticsEvents(analyticsEvents);
            playerEventListener.setStateEvents(stateEvents);

            sendStartEvents();
        }
    }

    /**
     * An override extension is given a leading dot so Util.inferContentType receives a file-like name. Otherwise the
     * last path segment of the URI is used. An unrecognised type throws IllegalStateException,
     * which nothing in preparePlayer catches.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // Util.inferContentType maps the name's extension to the type constants handled below.
        int type = Util.inferContentType(TextUtils.isEmpty(overrideExtension) ? uri.getLastPathSegment() : "." + overrideExtension);
        switch (type) {

            case 0: // DASH
                // The DASH and SmoothStreaming manifests load through a factory without the
                // bandwidth meter, while their chunks use dataSourceFactory, which has it.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), handler, playerEventListener);

            case 1: // SmoothStreaming
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler, playerEventListener);

            case 2: // HLS
                return new HlsMediaSource(uri, dataSourceFactory, handler, playerEventListener);

            case 3: // progressive
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler, playerEventListener);

            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Returns null when Util.SDK_INT is below 18. License requests use an HTTP factory without the
     * bandwidth meter, and keyRequestProperties may be null.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSession(UUID uuid, String licenseUrl,
                                    Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
        // Stays null on SDK below 18, and preparePlayer then builds the player without DRM.
        DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        if (Util.SDK_INT >= 18) {
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false),
                    keyRequestProperties);
            // The scheme UUID chooses both the MediaDrm instance and the session scheme. Session
            // events are posted on handler to playerEventListener.
            drmSessionManager = new StreamingDrmSessionManager<FrameworkMediaCrypto>(uuid, FrameworkMediaDrm.newInstance(uuid),
                    drmCallback, null, handler, playerEventListener);
        }

        return drmSessionManager;
    }

    /**
     * stopPlayer is true only from the STATE_ENDED path. The restore state stored here is read by
     * the next preparePlayer.
     */
    private void releasePlayer(boolean stopPlayer) {
        if (player != null) {
            // Captured before the toggle below, so the value restored later is the one the player
            // had before release.
            playWhenReady = player.getPlayWhenReady();
            if(!stopPlayer){
                    player.setPlayWhenReady(!player.getPlayWhenReady());
            }
            // Cleared first, so a missing timeline or a dynamic window leaves nothing to restore,
            // and the next prepare resets the position.
            seekPending = false;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                resumeWindow = player.getCurrentWindowIndex();
                Timeline.Window window = timeline.getWindow(resumeWindow, new Timeline.Window());
                if (!window.isDynamic) {
                    // Keep the position so the player can be restored later.
                    seekPending = true;
                    // A seekable window keeps its exact position. A non-seekable one stores
                    // C.TIME_UNSET, which preparePlayer turns into seekToDefaultPosition.
                    resumePosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                }
            }
            player.release();
            // Clearing the player is what lets preparePlayer build a new one. playerControl is not
            // released here; onPause, onStop and onDestroy do that themselves.
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            playerEventListener = null;
        }
    }

    /**
     * Despite its name this only enables or disables the next button, and only for non-movie
     * content with a built controller.
     */
    public void setControllerAutoHide(boolean value) {
        if (playerControl != null) {
            if (!contentType.equalsIgnoreCase(Type.movie.toString())) {
                playerControl.setNextEnabled(value);
            }
        }
    }

    /**
     * Replays the current item by loading its stream again through the activity rather than
     * seeking the old player, which the end-of-playback path has already released.
     */
    public void replayVideo() {
        if (replayButton != null) {
            replayButton.setVisibility(View.GONE);
        }
        // Marks the next analytics session as coming from replay.
        if (playerData != null) {
            playerData.setNavigatedFrom("vidapp_player_replay");
        }
        if (contentType.equalsIgnoreCase(Type.movie.toString())) {
            ((PlayerActivity) getActivity()).loadStream("https://api.vidapp.example/catalog/api/v1/movies/movie/stream?id=" + currentId, null, playerData);

        } else {
            if (contentType.equalsIgnoreCase(Type.episode_continue_watching.toString())) {
                ((PlayerActivity) getActivity()).contentType = Type.tvshow.toString();
            }
            // Episodes are requested with the show id from the arguments and the current episode
            // id, and a continue-watching type is switched to tvshow first.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tvshow_id", getArguments().getString("showid"));
            params.put("episode_id", currentId);
            ((PlayerActivity) getActivity()).loadStream("https://api.vidapp.example/api/v2/tvshows/poll?", params, playerData);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Movies are never saved here. For other content, the whole-number percentage decides the
     * case: between MIN_PERCENT and COMPLETE_PERCENT the episode is saved with its position;
     * anything else removes it, and at COMPLETE_PERCENT or above the next episode is saved at 0.
     */
    public void saveProgress() {
        if (player != null) {
            if (!contentType.equalsIgnoreCase(Type.movie.toString())) {
                Logger.debug(TAG, "Current position : " + player.getCurrentPosition());
                Logger.debug(TAG, "Total duration : " + player.getDuration());
                Logger.debug(TAG, "buffered percentage : " + player.getBufferedPercentage());
                Logger.debug(TAG, "buffered position : " + player.getBufferedPosition());
                Logger.debug(TAG, "buffered position : " + player.getBufferedPosition());
                Logger.debug(TAG, "PCV player position : " + playerControl.positionMs);
                Logger.debug(TAG, "PCV player progress : " + playerControl.progress);
                // The long division truncates before rounding. For example, 600,000 ms of
                // 2,400,000 ms gives 25, and 2,399,000 ms gives 99.
                int video_position_percentage = Math.round(player.getCurrentPosition() * 100 / player.getDuration());
                // Saving is skipped when the duration is unknown or negative or the percentage
                // falls outside 0 to 100.
                if (player.getDuration() != C.TIME_UNSET && player.getDuration() >= 0 && video_position_percentage <= 100 && video_position_percentage >= 0) {

                    if (video_position_percentage < COMPLETE_PERCENT && video_position_percentage >= MIN_PERCENT) {

                        playerData.setPlayedPercentage(video_position_percentage);
                        playerData.setPlayPosition(player.getCurrentPosition());
                        // The saved row carries the current time and the stored user id.
                        com.evberen.yuppflix.util.AppUtils.saveWatchListItem(getActivity(), playerData, Long.valueOf(System.currentTimeMillis()), appConfig.getUserId());
                        if (cachedPlayerData != null) {
                            if (playerData.getTvShowId() != null) {
                                // A show id is needed as the cache key; without one, only the
                                // watch-list row is written.
                                cachedPlayerData.put(playerData.getTvShowId(), playerData);
                                AppPreferences.getInstance(getActivity()).setContinueWatchList(cachedPlayerData);
                            }
                        }
                    } else {
                        removeFromWatchList();
                        if (video_position_percentage >= COMPLETE_PERCENT) {
                            // The first show in the activity's playlist after the current id is
                            // treated as the next episode.
                            Data data = ((PlayerActivity) getActivity()).buildPlaylist((Data) ((PlayerActivity) getActivity()).data, currentId, false);
                            if (data != null) {
                                if (data.getShows().size() > 0) {
                                    PlayerData nextPlayerData = ((PlayerActivity) getActivity()).toPlayerData(data.getShows().get(0));
                                    nextPlayerData.setPlayedPercentage(0);
                                    nextPlayerData.setPlayPosition(0L);
                                    // A user id of one character or less is replaced with
                                    // "notlogged" for the next episode's row only.
                                    String userId = "notlogged";
                                    if (appConfig.getUserId().length() > 1) {
                                        userId = appConfig.getUserId();
                                    }
                                    com.evberen.yuppflix.util.AppUtils.saveWatchListItem(getActivity(), nextPlayerData, Long.valueOf(System.currentTimeMillis()), userId);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Acts only for a show id that is present and not "none". The id must parse as a long to build
     * the query; any other id removes nothing. Rows are matched by the id inside each row's stored
     * PlayerData JSON, compared case-insensitively.
     */
    public void removeFromWatchList() {

        if (playerData != null) {
            if (playerData.getTvShowId() != null) {
                if (!playerData.getTvShowId().equalsIgnoreCase("none")) {
                    // The DAO comes from the application's DAO session, so the host application
                    // must be a DemoApplication.
                    UserWatchListEntity2Dao userWatchListEntityDao = ((DemoApplication) getActivity().getApplication()).getDaoSession().getUserWatchListEntity2Dao();
                    try {
                        watchListQuery = userWatchListEntityDao.queryBuilder().where(UserWatchListEntity2Dao.Properties.tvshowId.eq(Long.valueOf(Long.parseLong(playerData.getTvShowId())))).build();
                    } catch (NumberFormatException ex) {
                        return;
                    }
                    // Several rows can share the show id; only rows whose stored episode id
                    // matches the current one are deleted.
                    List<UserWatchListEntity2> datas = watchListQuery.list();
                    for (int i = 0; i < datas.size(); i++) {
                        if (com.evberen.yuppflix.util.AppUtils.fromJson(datas.get(i).getPlayerData()).getId().equalsIgnoreCase(playerData.getId())) {
                            // deleteByKey is given the row's tvshowId value as the key.
                            userWatchListEntityDao.deleteByKey(datas.get(i).getTvshowId());
                        }
                    }
                }
            }
        }
    }


    /**
     * Passing null instead of the meter keeps these loads out of the bandwidth estimate used for
     * video track selection.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((DemoApplication) getActivity().getApplication())
                .createDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Used for DRM license requests, which buildDrmSession creates without the meter.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((DemoApplication) getActivity().getApplication())
                .createHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * The toast uses the application context and a long duration.
     */
    private void showErrorResource(int messageResourceId) {
        showToast(getString(messageResourceId));
    }

    private void showToast(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves progress before leaving the current item, then opens the next-item panel without the
     * replay option.
     */
    @Override
    public void onItemSelected(int item) {

        saveProgress();
        showNextPanel(false);

    }

    /**
     * showReplay is true only at the end of playback. With no next item, it shows the replay
     * button and leaves the auto-play panel invisible; otherwise the panel opens with a 10-second
     * countdown to the first item. The panel is not rebuilt while it is already visible.
     */
    public void showNextPanel(boolean showReplay) {
        ((PlayerActivity) getActivity()).autoPlay = true;
        if (autoPlayLayout.getVisibility() != View.VISIBLE) {
            autoPlayAdapter.setOrientation(0);
            if (contentType != null && contentType.equalsIgnoreCase(Type.movie.toString())) {
                relatedData = ((PlayerActivity) getActivity()).buildPlaylist((Data) ((PlayerActivity) getActivity()).data, currentId, false);
                // An empty movie playlist means nothing to auto-play, so the method returns before
                // the panel is made visible.
                if (relatedData == null || relatedData.getMovies().size() < 1) {
                    if (showReplay == true) {
                        replayButton.setVisibility(View.VISIBLE);
                        playerControl.hideLoading();
                        playerControl.hide();
                        getActivity().invalidateOptionsMenu();
                        playerControl.showActionBar();
                    }
                    autoPlayLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                autoPlayAdapter.setAdapterForType(autoPlayRecycler, Type.play_movie.toString(), relatedData, this);
                nextText.setText(getActivity().getString(R.string.next_movie_text));
                startNextCountdown();
            } else {
                // Once the activity marks the last episode, the item count drops to 0 and a
                // completion toast is shown instead of the panel.
                if (((PlayerActivity) getActivity()).lastEpisode) {
                    if (showReplay == true) {
                        replayButton.setVisibility(View.VISIBLE);
                        playerControl.hideLoading();
                        playerControl.hide();
                        getActivity().invalidateOptionsMenu();
                        playerControl.showActionBar();
                    }
                    playerControl.setItemCount(0);
                    autoPlayLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(((PlayerActivity) getActivity()), ((PlayerActivity) getActivity()).getResources().getString(R.string.autoplay_completed_message), Toast.LENGTH_LONG).show();
                    return;

                } else {
                    relatedData = ((PlayerActivity) getActivity()).buildPlaylist(((Data) ((PlayerActivity) getActivity()).data), currentId, false);
                    if (relatedData == null || relatedData.getEpisodes().size() < 1) {
                        if (showReplay == true) {
                            replayButton.setVisibility(View.VISIBLE);
                            playerControl.hideLoading();
                            playerControl.hide();
                            getActivity().invalidateOptionsMenu();
                            playerControl.showActionBar();
                        }
                        playerControl.setItemCount(0);
                        autoPlayLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(((PlayerActivity) getActivity()), ((PlayerActivity) getActivity()).getResources().getString(R.string.autoplay_completed_message), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The next button is enabled only when more than one episode remains in
                        // the playlist.
                        if (relatedData != null && relatedData.getEpisodes().size() > 1) {
                            playerControl.setNextEnabled(true);
                        }
                        autoPlayAdapter.setAdapterForType(autoPlayRecycler, Type.play_tvshow.toString(), relatedData, this);
                        nextText.setText(getActivity().getString(R.string.next_episode_text));
                        startNextCountdown();
                    }
                }
            }
            // The related panel is closed and the replay button hidden so only the auto-play panel
            // shows.
            autoPlayLayout.setVisibility(View.VISIBLE);
            relatedLayout.setVisibility(View.GONE);
            replayButton.setVisibility(View.INVISIBLE);
            ((PlayerActivity) getActivity()).setReplayVisible(showReplay);
            // At the end of playback the controls stay up for 10,000 ms without a play button;
            // otherwise they show with a 10,000 ms timeout.
            if (showReplay == true) {
                playerControl.showFor(10000);
                playerControl.hidePlayButton();
            } else {
                playerControl.setShowTimeout(10000);
                playerControl.show();
            }
            // Makes onPrepareOptionsMenu hide the related, bandwidth and cast items while the
            // panel is visible.
            getActivity().invalidateOptionsMenu();
        }

    }


    /**
     * Cancels any countdown so it cannot start a second load, saves progress, and then loads the
     * chosen item through the activity.
     */
    @Override
    public void onItemClicked(Object data, int position) {
        cancelNextCountdown();
        ((PlayerActivity) getActivity()).setReplayVisible(false);
        saveProgress();
        // A click from the auto-play panel counts as auto-play, and one from the related panel
        // does not. The related check runs second, so it wins if both panels are visible.
        if (autoPlayLayout.getVisibility() == View.VISIBLE) {
            autoPlayLayout.setVisibility(View.GONE);

            ((PlayerActivity) getActivity()).autoPlay = true;

        }
        if (relatedLayout.getVisibility() == View.VISIBLE) {
            relatedLayout.setVisibility(View.GONE);

            ((PlayerActivity) getActivity()).autoPlay = false;
        }
        playerControl.hide();
        ((PlayerActivity) getActivity()).lastEpisode = false;
        // At STATE_ENDED the analytics were already resumed and released by onPlayerStateChanged,
        // so they are paused and released here only while playback is still running.
        if (playbackState != ExoPlayer.STATE_ENDED) {
            setAnalyticsState(true);
        }
        String id = "";
        // Movies load by id from the movie stream endpoint. Anything else is cast to Show and
        // loaded from the show endpoint with the PlayerData built from the item.
        if (data instanceof Movie) {
            id = ((Movie) data).getId() + "";

            currentId = id;
            ((PlayerActivity) getActivity()).loadStream("https://api.vidapp.example/catalog/api/v1/movies/movie/stream?id=" + id, null,
                    ((PlayerActivity) getActivity()).toPlayerData(data));

        } else {
            id = ((Show) data).getId() + "";
            currentId = id;
            if (contentType.equalsIgnoreCase(Type.episode_continue_watching.toString())) {
                ((PlayerActivity) getActivity()).contentType = Type.tvshow.toString();
            }
            ((PlayerActivity) getActivity()).loadStream("https://api.vidapp.example/api/v2/tvshows/poll?", null,
                    ((PlayerActivity) getActivity()).toPlayerData(data));
        }
        ((PlayerActivity) getActivity()).addRecentlyWatched(id);
    }

    /**
     * Only the newest timer is kept in nextCountDown, so cancelNextCountdown stops only that one.
     */
    public void startNextCountdown() {
        nextCountDown = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is shown in whole seconds, for example 9,999 becomes "9
                // seconds".
                String countDownInterval = (millisUntilFinished / 1000) + " seconds";

                nextTimerText.setText(Html.fromHtml(countDownInterval));
            }

            @Override
            public void onFinish() {
                // The timer can finish after the fragment's activity is gone or closing, and in
                // that case nothing loads.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    saveProgress();
                    ((PlayerActivity) getActivity()).setReplayVisible(false);
                    if (playbackState != ExoPlayer.STATE_ENDED) {
                        setAnalyticsState(false);
                    }
                    if (contentType.equalsIgnoreCase(Type.movie.toString())) {
                        String id = ((Movie) relatedData.getMovies().get(0)).getId() + "";
                        currentId = id;
                        ((PlayerActivity) getActivity()).loadStream("https://api.vidapp.example/catalog/api/v1/movies/movie/stream?id=" + id, null,
                                ((PlayerActivity) getActivity()).toPlayerData(relatedData.getMovies().get(0)));
                    } else {

                        // Episodes come from relatedData's show list, and its first entry is
                        // loaded.
                        String id = ((Show) relatedData.getShows().get(0)).getId() + "";
                        currentId = id;
                        if (contentType.equalsIgnoreCase(Type.episode_continue_watching.toString())) {
                            ((PlayerActivity) getActivity()).contentType = Type.tvshow.toString();
                        }
                        ((PlayerActivity) getActivity()).loadStream("https://api.vidapp.example/api/v2/tvshows/poll?", null,
                                ((PlayerActivity) getActivity()).toPlayerData(relatedData.getShows().get(0)));
                    }
                    autoPlayLayout.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    /**
     * true pauses and false resumes the tracker's state machine. In both cases the player session
     * is reset first, and the two analytics objects and the tracker are released afterwards.
     */
    public void setAnalyticsState(boolean value) {
        analyticsSession.resetPlayerSession();
        if (!value) {
            analyticsSession.resumeStateMachine();
        } else {
            analyticsSession.pauseStateMachine();
        }
        releaseAnalytics();
    }

    /**
     * Used when the player is released in onPause or onStop. It does nothing before the tracker
     * exists.
     */
    public void pauseAnalytics() {
        if (analyticsSession != null) {
            setAnalyticsState(true);
        }
    }

    public void resetAnalytics() {
        if (analyticsSession != null) {
            analyticsSession.resetPlayerSession();
        }
    }

    /**
     * Safe to call before any countdown has started.
     */
    public void cancelNextCountdown() {
        if (nextCountDown != null) {
            nextCountDown.cancel();
        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    /**
     * Both analytics objects get the state before the UI reacts to it. The last state is kept in
     * playbackState; handleBackPress and the item handlers read it.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.playbackState = playbackState;
        if (analyticsEvents != null) {
            analyticsEvents.onPlayerStateChanged(playWhenReady, playbackState);
        }
        if (stateEvents != null) {
            stateEvents.onPlayerStateChanged(playWhenReady, playbackState);
        }
        // Only READY and ENDED change the UI. READY shows the controls unless the related panel is
        // open.
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                if (relatedLayout != null && relatedLayout.getVisibility() == View.VISIBLE) {
                    playerControl.hide();

                } else {
                    playerControl.show();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // Ending analytics comes before the player is released, because releasePlayer
                // nulls the player.
                analyticsSession.resetPlayerSession();
                playerControl.hideLoading();
                setAnalyticsState(false);
                // For shows, the finished row is removed first. saveProgress then runs while the
                // player still exists; at 98% or more it saves the next episode.
                if (!contentType.equalsIgnoreCase(Type.movie.toString())) {
                    removeFromWatchList();
                    saveProgress();
                }
                // true leaves the play state unchanged before release; the next-item panel then
                // opens with the replay option.
                releasePlayer(true);
                showNextPanel(true);
                break;
            default:
                break;

        }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.

    }

    /**
     * Does nothing once the fragment has no activity. Otherwise it builds a message for analytics,
     * shows a failure toast, resumes and releases analytics, and closes the player through the
     * activity.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if(getActivity()!=null) {
            String errorString = null;
            // Renderer errors other than decoder initialisation failures leave errorString null,
            // and null is what the analytics objects receive.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null decoder name means no decoder was found. The message then names the
                    // MIME type, with a separate message when a secure decoder was needed.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    }
                    else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                    }
                }
            } else if(e.type == ExoPlaybackException.TYPE_SOURCE) {
                // An invalid HTTP response includes the exception's message. Other HTTP failures
                // get the connection message, and parse failures the unable-to-play message.
                Exception cause = e.getSourceException();
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    errorString = getString(R.string.error_player) + " due to Invalid " + cause.getMessage() + ". Try Again!";
                } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    errorString = getString(R.string.error_checkinternet);
                } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    Toast.makeText(getActivity(), R.string.lowinternet, Toast.LENGTH_SHORT);
                } else if (cause instanceof ParserException) {
                    errorString = getString(R.string.unable_play);
                } else if (cause instanceof FileDataSource.FileDataSourceException) {
                    errorString = getString(R.string.warning_exception);
                } else {
                    errorString = getString(R.string.warning_exception);
                }
            } else {
                errorString = getString(R.string.warning_exception);
            }
            // Makes the next preparePlayer call prepare the media source again on the existing
            // player.
            needsPrepare = true;
            if (analyticsEvents != null) {
                analyticsEvents.reportError(errorString);
            }
            if (stateEvents != null) {
                stateEvents.reportError(errorString);
            }

            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
            // Runs before exitPlayer, so the analytics objects are released before the activity
            // closes the player.
            setAnalyticsState(false);
            ((PlayerActivity) getActivity()).exitPlayer();
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        // Do nothing.

    }

    /**
     * Swaps the auto-play panel for the related panel and fills it from the activity's playlist,
     * built with its third argument set to true.
     */
    public void showRelatedContent() {
        autoPlayLayout.setVisibility(View.INVISIBLE);
        relatedLayout.setVisibility(View.VISIBLE);

        autoPlayAdapter.setOrientation(1);

        if (contentType != null && contentType.equalsIgnoreCase(Type.movie.toString())) {
            relatedData = ((PlayerActivity) getActivity()).buildPlaylist(((Data) ((PlayerActivity) getActivity()).data), currentId, true);
            relatedText.setText("Related Movies");
            autoPlayAdapter.setAdapterForType(relatedRecycler, Type.play_related_movie.toString(), relatedData, this);
            playerControl.updatePlayButton();
        } else {
            relatedData = ((PlayerActivity) getActivity()).buildPlaylist(((Data) ((PlayerActivity) getActivity()).data), currentId, true);
            // The header takes the season number from the first related episode.
            relatedText.setText(" Season " + ((Show) relatedData.getEpisodes().get(0)).getSeasonNumber() + " |  Related Episodes");
            autoPlayAdapter.setAdapterForType(relatedRecycler, Type.play_related_tvshow.toString(), relatedData, this);
            playerControl.updatePlayButton();
        }
    }

    /**
     * Returns true when it handled back by closing the auto-play panel, and false so the activity
     * handles it otherwise. Any countdown is cancelled either way.
     */
    public boolean handleBackPress() {
        cancelNextCountdown();
        if (autoPlayLayout != null && autoPlayLayout.getVisibility() == View.VISIBLE) {
            autoPlayLayout.setVisibility(View.INVISIBLE);
            ((PlayerActivity) getActivity()).autoPlay = false;

            getActivity().invalidateOptionsMenu();
            // After the end of playback, closing the panel leaves the replay button; otherwise
            // playback continues with a 5,000 ms control timeout.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                replayButton.setVisibility(View.VISIBLE);
                playerControl.hideLoading();
            } else {
                if (playerControl != null) {
                    playerControl.setShowTimeout(5000);
                    playerControl.play();
                }
            }
            return true;
        } else {
            // Analytics are paused on leaving, unless the replay button is visible.
            if (replayButton == null) {
                setAnalyticsState(true);
            } else {
                if (replayButton.getVisibility() != View.VISIBLE) {
                    setAnalyticsState(true);
                }
            }
        }
        return false;
    }

    /**
     * The player's audio, video and metadata listener, also handed to the track selector, the
     * media sources and the DRM session manager. It keeps the two analytics objects that
     * initAnalytics builds for the current player.
     */
    private class PlayerEventLogger implements AudioRendererEventListener,
            VideoRendererEventListener, MetadataRenderer.Output {
        /**
         * Separate from the fragment's fields of the same name. initAnalytics sets both through
         * the setters.
         */
        private ConvivaExoPlayerAnalytics analyticsEvents;
        private YuppExoPlayerAnalytics stateEvents;

        public void setAnalyticsEvents(ConvivaExoPlayerAnalytics analyticsEvents) {
            this.analyticsEvents = analyticsEvents;
        }

        public void setStateEvents(YuppExoPlayerAnalytics stateEvents) {
            this.stateEvents = stateEvents;
        }
    }

    /**
     * Turns the playerParams bundle into a decoder preference and an optional DRM session manager.
     * hasError tells preparePlayer not to build a player.
     */
    private class PlayerParamsParser {
        private boolean hasError;
        private boolean preferExtensionDecoders;
        private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
        private Bundle playerArguments;

        public PlayerParamsParser(Bundle playerArguments) {
            this.playerArguments = playerArguments;
        }

        boolean isError() {
            return hasError;
        }

        public boolean isPreferExtension() {
            return preferExtensionDecoders;
        }

        public DrmSessionManager<FrameworkMediaCrypto> getDrmSessionManager() {
            return drmSessionManager;
        }

        /**
         * Reads the decoder and DRM options from the player arguments.
         */
        public PlayerParamsParser parse() {

            // Defaults to false because playerParams is filled without this key in onCreateView.
            preferExtensionDecoders = playerArguments.getBoolean("prefer_extension_decoders", false);
            // A missing scheme means no DRM session manager.
            UUID drmSchemeUuid = playerArguments.containsKey("drm_scheme_uuid")
                    ? UUID.fromString(playerArguments.getString("drm_scheme_uuid")) : null;
            drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = playerArguments.getString("drm_license_url");
                String[] keyRequestPropertiesArray = playerArguments.getStringArray("drm_key_request_properties");
                Map<String, String> keyRequestProperties;
                // The array alternates keys and values. For example, ["A","1","B","2"] becomes
                // {A=1, B=2}, an odd trailing entry is dropped, and fewer than two entries give
                // null.
                if (keyRequestPropertiesArray == null || keyRequestPropertiesArray.length < 2) {
                    keyRequestProperties = null;
                } else {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                }
                try {
                    drmSessionManager = buildDrmSession(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                }catch(UnsupportedDrmException e) {
                    // The message depends on the failure: DRM unsupported below SDK 18,
                    // unsupported scheme, or unknown DRM error.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    showErrorResource(errorStringId);
                    hasError = true;
                    return this;
                } catch (Exception e) {
                    if (e instanceof ExoPlaybackException) {
                        Logger.debug("DRMERROR", "DRMError%%%%" + e.getCause());
                    }
                }
            }
            // Reset so a parser reused after an error reports success.
            hasError = false;
            return this;
        }
    }


    /**
     * Only onSessionStarted acts, handing playback to CastingFragment. The other session callbacks
     * are empty.
     */
    private class CastSessionListener implements SessionManagerListener<Session> {
        @Override
        public void onSessionEnded(Session session, int error) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            startCasting();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

    }


}
