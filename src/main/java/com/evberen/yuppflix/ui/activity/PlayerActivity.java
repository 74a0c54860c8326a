/*
 * Plays one movie or TV episode, either on this device through a PlayerFragment or on a Cast
 * receiver through a CastingFragment placed in the same player_container. onCreate reads the
 * content type and ids from the intent and sends a stream request: a GET for movies, or an
 * encrypted JSON body from buildStreamRequest for episodes. onResult decrypts and parses the
 * reply, handles error codes with dialogs, and then swaps the matching fragment into the
 * container. A second request manager with its own callback loads upcoming episodes into
 * nextEpisodeData, which buildPlaylist returns for non-movie content. contentType, the movie, show
 * and episode ids, playerData and streamUrl are shared fields: loadStream or onCreate must set
 * them before a request, because onResult and playFromPosition read them when building fragment
 * arguments.
 */
package com.evberen.yuppflix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlaybackResponse;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.casting.CastingFragment;
import com.evberen.yuppflix.ui.playback.controller.PlayerFragment;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.GenericMethodUtils;
import com.evberen.yuppflix.util.Navigator;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the callback for streamRequest, so onResult below only ever receives
 * stream responses; next-episode responses go to nextEpisodeCallback instead.
 */
public class PlayerActivity extends AppCompatActivity implements ResponseCallback

{
    private static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Filled by nextEpisodeCallback and cleared at the start of every fetchNextEpisodes call;
     * buildPlaylist returns it as-is for non-movie content, so it can be null.
     */
    public Data nextEpisodeData;
    /**
     * Only ever set to 0 in onResult, then passed to CastingFragment under "position".
     */
    private Long playPosition;
    public Object data;
    private String name, info;
    /**
     * Ids added by addRecentlyWatched; buildPlaylist moves these items to the end of the list it
     * builds. Duplicates are not filtered out.
     */
    public ArrayList<String> recentlyWatchedIds;
    /**
     * Reset to null at the start of every stream response, so a failed parse does not leave the
     * previous item's data in place.
     */
    public PlaybackResponse streamData;
    /**
     * Item metadata handed to both fragments. It comes from the "PlayerData" extra or from
     * loadStream, and toPlayerData mutates this same instance rather than creating a new one.
     */
    public PlayerData playerData;
    public String posterImageUrl, contentType, genre, language;
    private ImageView replayButton;
    private AppPreferences userPrefs;
    private String movieId, tvShowId, episodeId, showName;
    private PlayerFragment playerFragment;
    private CastingFragment castingFragment;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    private CastSession castSession;
    /**
     * Registered in onResume and removed in onPause, so it receives Cast session events only while
     * the activity is in the foreground.
     */
    private final SessionManagerListener castSessionListener = new CastSessionListener();
    private CastContext castContext;
    /**
     * When autoPlay is true, exitPlayer keeps the activity open and shows the next panel instead
     * of finishing. fromDetails selects the *_fromDetails navigation targets in the error dialogs.
     */
    public boolean autoPlay = false, lastEpisode = false, hasNextEpisodes = false, fromDetails = false;

    private RequestManager streamRequest, nextEpisodeRequest;
    /**
     * streamUrl starts empty and is only overwritten by a parsed stream list, so the no-URL check
     * in onResult fires when a response carries no streams.
     */
    private String streamUrl = "", endpointUrl;
    /**
     * Copied from the stream response and forwarded to the cast receiver inside PlayerData.
     */
    public boolean hasSubscription = false;
    /**
     * Handles next-episode responses only. Status 1 with more than one episode sets
     * hasNextEpisodes; every other outcome, including a JSON or parsing exception, falls through
     * to the false assignment at the end.
     */
    private ResponseCallback nextEpisodeCallback = new ResponseCallback() {

        @Override
        public void onResult(String serverResult, int requestId) {
            Logger.debug("PlayerFragment", "Next episode response received \n " + serverResult);
            // The session-expired signal arrives as the request id, not in the response body, so
            // it is checked before any parsing.
            if (requestId == getResources().getInteger(R.integer.Session_Expired_Response_code)) {
                GenericMethodUtils.getInstance(PlayerActivity.this).showSessionExpiredDialog(PlayerActivity.this, null);
                return;
            }
            try {
                // "-1" is the failure marker passed in place of a body.
                if (serverResult != null && !serverResult.equalsIgnoreCase("-1")) {

                    JSONObject response = new JSONObject(serverResult);
                    if (response != null) {
                        if (response.has("status") && response.getInt("status") == 1) {
                            JSONObject jsonResponse = response.getJSONObject("response");
                            nextEpisodeData = (Data) ApiClient.getInstance().parseObject(jsonResponse, Data.class);
                            // Needs at least two episodes; for example, a list of exactly one
                            // leaves hasNextEpisodes false.
                            if (nextEpisodeData != null && nextEpisodeData.getEpisodes().size() > 1) {
                                hasNextEpisodes = true;

                                // playFromPosition never assigns playerFragment, so the field can
                                // be null while a player is showing; the fragment is looked up by
                                // container id in that case.
                                if (playerFragment == null)
                                    playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);

                                if (playerFragment != null && playerFragment instanceof PlayerFragment) {
                                    playerFragment.setControllerAutoHide(true);
                                }
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

            // Reached by every path that did not return above, including exceptions swallowed by
            // the empty catch.
            hasNextEpisodes = false;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setupToolbar();
        Intent extra = getIntent();

        Bundle myBundle = extra.getExtras();
        // The "type" extra decides which branch below runs. Without it there is nothing to load,
        // so the activity closes at once.
        contentType = myBundle.getString("type");

        if (contentType == null) {
            Toast.makeText(this, "Content Type Not Available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The Cast session is read once here. It decides whether the container is expected to hold
        // a CastingFragment or a PlayerFragment after recreation.
        castContext = CastContext.getSharedInstance(this);
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        castSession = castContext.getSessionManager().getCurrentCastSession();
        userPrefs = AppPreferences.getInstance(this);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Clearing FORCE_NOT_FULLSCREEN first lets FLAG_FULLSCREEN take effect, so the video
        // covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Low-profile mode dims the navigation and status bar icons on versions that support
            // it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recentlyWatchedIds = new ArrayList<>();
        // Two separate managers let stream and next-episode replies reach different callbacks and
        // be cancelled independently in onDestroy.
        streamRequest = new RequestManager(this, this);
        nextEpisodeRequest = new RequestManager(this, nextEpisodeCallback);

        // Check is connected with Google Cast
        if (castSession != null) {
            // On recreation during a Cast session this picks up the fragment already in the
            // container; on a first launch it is null.
            castingFragment = (CastingFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
        } else {
            // Not connect with Google Cast
            if (getSupportFragmentManager().findFragmentById(R.id.player_container) instanceof CastingFragment) {
                // The activity was recreated with a CastingFragment still in place but no live
                // session, so casting cannot continue and the activity closes.
                Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Null on a first launch; the real fragment is added later by onResult through
            // playFromPosition.
            playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
        }

        if (contentType.equalsIgnoreCase((Type.movie).toString())) {

            movieId = myBundle.getString("movieId");
            endpointUrl = "https://api.streaming.example/media/video/api/v1/movies/movie/stream?id=" + movieId;
            // playerData is null here, so loadStream keeps the movieId just read and does not
            // overwrite name or info; those come from the extras below.
            loadStream(endpointUrl, null, null);

            name = myBundle.getString("movieName");
            info = myBundle.getString("movieYear");
            posterImageUrl = myBundle.getString("movieImageUrl");
            data = (Data) myBundle.getSerializable("Data");
            if (myBundle.getSerializable("PlayerData") != null) {
                playerData = (PlayerData) myBundle.getSerializable("PlayerData");
                genre = playerData.getGenre();
                language = playerData.getLanguage();
            }

        } else if (contentType.equalsIgnoreCase((Type.tvshow).toString()) || contentType.equalsIgnoreCase((Type.episode_continue_watching).toString())) {
            tvShowId = myBundle.getString("tvshowId");
            episodeId = myBundle.getString("episodeId");
            name = myBundle.getString("tvshowName");
            info = myBundle.getString("tvshowEpisode");
            posterImageUrl = myBundle.getString("tvshowImageUrl");

            endpointUrl = "https://api.streaming.example/media/api/v2/tvshows/poll?" + this.tvShowId + "&episode_id=" + episodeId;
            // fromDetails is set only when the extra equals "1", ignoring case.
            if (myBundle.getString("fromdetails") != null && myBundle.getString("fromdetails").equalsIgnoreCase("1"))
                fromDetails = true;
            streamRequest.requestJson(buildStreamRequest(tvShowId, episodeId), "https://api.streaming.example/media/api/v2/tvshows/poll?");

            data = (Data) myBundle.getSerializable("Data");
            if (myBundle.getSerializable("PlayerData") != null) {
                playerData = (PlayerData) myBundle.getSerializable("PlayerData");
                genre = playerData.getGenre();
                language = playerData.getLanguage();
            }

        } else if (contentType.equalsIgnoreCase((Type.while_casting).toString())) {
            // Joining playback already running on a receiver: title, stream, poster and ids come
            // from the receiver's current MediaInfo, not from the intent.
            MediaInfo mMediaInfo = castSession.getRemoteMediaClient().getMediaInfo();
            MediaMetadata metaData = mMediaInfo.getMetadata();
            name = metaData.getString(MediaMetadata.KEY_TITLE);
            // This local variable, not the streamUrl field, is what goes into the CastingFragment
            // bundle below.
            String streamUrl = mMediaInfo.getContentId();
            List<WebImage> list = metaData.getImages();
            if (list.size() != 0) {
                posterImageUrl = String.valueOf(list.get(0));

                if (posterImageUrl != null) {
                    // The first ten characters of the image's string form are dropped, and the
                    // rest is used as the poster URL and also added back to the metadata as a new
                    // image.
                    posterImageUrl = posterImageUrl.substring(10, posterImageUrl.length());
                    metaData.addImage(new WebImage(Uri.parse(posterImageUrl)));
                }
            }
            // Custom data is read under the keys type, id, showid and showname. A missing required
            // key throws, and the catch leaves every later field unset. contentType is replaced by
            // the receiver's type.
            JSONObject customData = mMediaInfo.getCustomData();
            String id = "";
            try {
                contentType = customData.getString("type");
                id = customData.getString("id");
                if (contentType.equalsIgnoreCase((Type.tvshow).toString())) {
                    tvShowId = customData.getString("showid");
                    if (customData.has("showname")) {
                        showName = customData.getString("showname");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("casting_type", Type.while_casting.toString());
            bundle.putString("type", contentType);
            bundle.putString("streamUrl", streamUrl);
            bundle.putString("posterImageUrl", posterImageUrl);
            bundle.putString("name", name);
            if (contentType.equalsIgnoreCase((Type.tvshow).toString())) {
                bundle.putString("showid", tvShowId);
                bundle.putString("showname", showName);
            }
            bundle.putString("id", id);

            PlayerData playerData = new PlayerData();
            Gson gson = new Gson();
            java.lang.reflect.Type playerDataType = new TypeToken<PlayerData>() {
            }.getType();
            try {
                // If the "playerData" key is missing, the exception leaves the empty PlayerData
                // created above in the bundle.
                playerData = gson.fromJson(customData.getString("playerData"), playerDataType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The next-episode request uses the receiver item's id whatever its type, movies
            // included.
            fetchNextEpisodes(id);
            bundle.putSerializable("PlayerData", playerData);

            Fragment newFragment = new CastingFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            newFragment.setArguments(bundle);
            ft.replace(R.id.player_container, newFragment);
            // commitAllowingStateLoss lets the replace go through even if the activity state has
            // already been saved, instead of throwing.
            ft.commitAllowingStateLoss();

        } else if (contentType.equalsIgnoreCase((Type.episode_continue_watching).toString())) {

        }

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.statusBarColor));
        // The background color stays set but is fully transparent, so the toolbar floats over the
        // video.
        toolbar.getBackground().setAlpha(0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        replayButton = toolbar.findViewById((R.id.toolbar_replay));
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replay button only acts when a PlayerFragment can be found. It hides itself
                // first, then requests the stream again through replay.
                if (playerFragment == null)
                    playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
                if (playerFragment != null) {
                    setReplayVisible(false);
                    replay();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the menu has no entries of its own. The invalidateOptionsMenu
        // calls in CastSessionListener make the system call onPrepareOptionsMenu again.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean exit = false;
        // The toolbar's up arrow is routed through onBackPressed, so it runs the same save and
        // exit logic.
        if (item.getItemId() == android.R.id.home) {
            exit = true;
            onBackPressed();

        } else {
            return super.onOptionsItemSelected(item);
        }
        return exit;
    }

    @Override
    public void onBackPressed() {
        // The session is read again because it may have started or ended since onCreate.
        castSession = castContext.getSessionManager().getCurrentCastSession();
        if (castSession != null && castSession.isConnected()) {
            if (getSupportFragmentManager().findFragmentById(R.id.player_container) instanceof CastingFragment) {
                castingFragment = (CastingFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
                if (castingFragment != null) {
                    super.onBackPressed();
                    finish();
                }
            } else {
                super.onBackPressed();
                finish();
            }
        } else {
            // Without a connected Cast session, the player gets the first chance to handle back. A
            // true result from handleBackPress consumes the press and only hides replay. Otherwise
            // progress is saved before the activity closes.
            if (getSupportFragmentManager().findFragmentById(R.id.player_container) instanceof PlayerFragment) {
                playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
                if (playerFragment == null || playerFragment.handleBackPress()) {
                    setReplayVisible(false);
                } else {
                    playerFragment.saveProgress();
                    super.onBackPressed();
                    finish();
                }

            } else {
                super.onBackPressed();
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        // The session is refreshed only if one existed before; a null field stays null even if a
        // session started while the activity was paused.
        if (castSession != null)
            castSession = castContext.getSessionManager().getCurrentCastSession();
        castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
    }

    @Override
    protected void onDestroy() {
        // Both pending requests are cancelled before teardown. resetAnalytics runs only if the
        // field was set, which does not happen for fragments created by playFromPosition.
        if (streamRequest != null)
            streamRequest.cancelTask();
        if (nextEpisodeRequest != null)
            nextEpisodeRequest.cancelTask();
        if (playerFragment != null)
            playerFragment.resetAnalytics();
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onResult(String serverResult, int requestId) {
        Logger.debug("Movie Stream Response", serverResult);
        hideProgress();
        if (this == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (streamData != null)
            streamData = null;

        if (requestId == getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(PlayerActivity.this).showSessionExpiredDialog(PlayerActivity.this, null);
            return;
        }
        try {
            String replacedServerResult = null;
            try {
                // If decryptPayload throws or returns null, the raw response is used unchanged.
                replacedServerResult = AppUtils.decryptPayload(serverResult, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (replacedServerResult != null) {
                serverResult = replacedServerResult;
            }
            if (serverResult == null || serverResult.equalsIgnoreCase("-1")) {
                Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                exitPlayer();
                return;
            }
            JSONObject response = new JSONObject(serverResult);
            // A response whose status is not 1 and that has no "error" object skips both branches
            // and falls through to the playback step with streamUrl unchanged.
            if (response.getInt("status") == 1) {
                streamData = (PlaybackResponse) ApiClient.getInstance().parseObject(response, PlaybackResponse.class);
                // The loop keeps overwriting streamUrl, so it ends with the last stream's URL;
                // with two streams the second one's URL is used.
                if (streamData != null && streamData.getResponse().getStreams() != null)
                    for (int i = 0; i < streamData.getResponse().getStreams().size(); i++)
                        streamUrl = streamData.getResponse().getStreams().get(i).getUrl();
                if (streamData != null && streamData.getResponse().getHasSubscription() != null) {
                    hasSubscription = streamData.getResponse().getHasSubscription();
                }

                Logger.debug("StreamURL", streamUrl);
                // Upcoming episodes are fetched only for non-movie content, and only once a URL
                // longer than one character is known.
                if (contentType != null && !contentType.equalsIgnoreCase((Type.movie).toString()) && streamUrl != null && streamUrl.length() > 1)
                    fetchNextEpisodes(episodeId);
            } else if (response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                final String errorMessage = error.getString("message");
                final int errorCode = error.getInt("code");
                // One intent marked with a "from" extra is reused by every dialog button below.
                final Intent navIntent = new Intent();
                navIntent.putExtra("from", "Player>");
                // Codes 1 and 401 lead to sign-in, 10 and 402 to subscription, -14 to
                // verification, and anything else to a toast. In each dialog onLeftClick navigates
                // onward and onRightClick leaves through exitPlayer.
                switch (errorCode) {
                    case 1:
                    case 401:
                        DialogHelper.show(this, getResources().getString(R.string.dlg_login_alert_title), errorMessage,
                                getResources().getString(R.string.btn_cancel),
                                getResources().getString(R.string.btn_signin), false, new DialogHelper.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                        Navigator.getInstance(PlayerActivity.this).openContent(fromDetails ? Type.nav_signin_fromDetails.toString() :
                                                Type.nav_signin.toString(), navIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onRightClick() {
                                        exitPlayer();
                                    }
                                });
                        // Each dialog case returns so that the playback section below does not run
                        // while the dialog is open.
                        return;
                    case 10:
                    case 402:
                        DialogHelper.show(this, getResources().getString(R.string.dlg_subscription_alert_title), errorMessage,
                                getResources().getString(R.string.btn_cancel),
                                getResources().getString(R.string.btn_subscribe), false, new DialogHelper.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                        // Three routes: mobile and card status both 1 open pricing
                                        // as a prorated request; mobile status 0 opens a
                                        // mobile-number screen; anything else opens pricing as a
                                        // non-prorated request. The content source is "S" for
                                        // non-movie items and "M" for movies.
                                        if (userPrefs.getMobileStatus() == 1 && userPrefs.getCardStatus() == 1) {
                                            Intent intent = new Intent();
                                            intent.putExtra("isproratedrequest", true);
                                            if (contentType != null && !contentType.equalsIgnoreCase((Type.movie).toString())) {
                                                intent.putExtra("playingcontentid", "" + episodeId);
                                                intent.putExtra("playingcontentsource", "S");
                                            } else {
                                                intent.putExtra("playingcontentid", "" + movieId);
                                                intent.putExtra("playingcontentsource", "M");
                                            }
                                            Navigator.getInstance(PlayerActivity.this).openContent(Type.nav_pricing_page.toString(), intent);
                                        } else if (userPrefs.getMobileStatus() == 0) {
                                            // The updating-mobile value is reset first. An empty
                                            // stored number then selects the new-number screen,
                                            // otherwise the OTP screen.
                                            userPrefs.setUpdatingMobileNumber("");
                                            if (userPrefs.getMobileNumber().length() == 0)
                                                Navigator.getInstance(PlayerActivity.this).openContent(Type.nav_new_mobile.toString(), navIntent);
                                            else
                                                Navigator.getInstance(PlayerActivity.this).openContent(Type.nav_otp.toString(), navIntent);


                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("isproratedrequest", false);
                                            if (contentType != null && !contentType.equalsIgnoreCase((Type.movie).toString())) {
                                                intent.putExtra("playingcontentid", "" + episodeId);
                                                intent.putExtra("playingcontentsource", "S");
                                            } else {
                                                intent.putExtra("playingcontentid", "" + movieId);
                                                intent.putExtra("playingcontentsource", "M");
                                            }
                                            Navigator.getInstance(PlayerActivity.this).openContent(Type.nav_pricing_page.toString(), intent);

                                        }
                                        // Runs after every route above, so the player closes once
                                        // navigation has started.
                                        PlayerActivity.this.finish();
                                    }

                                    @Override
                                    public void onRightClick() {
                                        // The caller receives RESULT_CANCELED before the player
                                        // exits.
                                        setResult(RESULT_CANCELED);
                                        exitPlayer();
                                    }
                                });
                        return;
                    case -14:
                        DialogHelper.show(this, getResources().getString(R.string.dlg_verification_alert_title), errorMessage,
                                getResources().getString(R.string.btn_cancel),
                                getResources().getString(R.string.btn_verify), false, new DialogHelper.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                        userPrefs.setUpdatingMobileNumber("");
                                        if (userPrefs.getMobileNumber().length() == 0)
                                            Navigator.getInstance(PlayerActivity.this).openContent(fromDetails ? Type.nav_new_mobile_from_Details.toString() :
                                                    Type.nav_new_mobile.toString(), navIntent);
                                        else
                                            Navigator.getInstance(PlayerActivity.this).openContent(fromDetails ? Type.nav_otp_fromDetails.toString() :
                                                    Type.nav_otp.toString(), navIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onRightClick() {
                                        exitPlayer();
                                    }
                                });
                        return;
                    default:
                        // Unknown codes show the server's message and leave.
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        exitPlayer();
                        hideProgress();
                        return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a status-1 reply, after a reply with neither status 1 nor an error, or
        // after a JSON parse failure.
        hideProgress();
        String id = "";
        playPosition = 0L;
        // Guarantees a PlayerData for the setters below when neither the intent nor loadStream
        // supplied one.
        if (playerData == null)
            playerData = new PlayerData();

        // With a connected session the item is sent to the receiver instead of the local player.
        if (castSession != null && castSession.isConnected()) {
            MediaInfo mGetMediaInfoForCasting = castSession.getRemoteMediaClient().getMediaInfo();
            if (mGetMediaInfoForCasting != null) {
                JSONObject customData = mGetMediaInfoForCasting.getCustomData();
                try {
                    id = customData.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String castingType;
            // If the receiver is already playing this item, the fragment attaches to it
            // (while_casting); otherwise it starts new playback (casting). Example: receiver id
            // "42" with episodeId "42" gives while_casting.
            if (id.equalsIgnoreCase(movieId) || id.equalsIgnoreCase(episodeId)) {
                castingType = (Type.while_casting).toString();
            } else {
                castingType = (Type.casting).toString();
            }
            castingFragment = new CastingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("casting_type", castingType);
            bundle.putString("streamUrl", streamUrl);
            bundle.putString("type", contentType);
            bundle.putString("name", name);
            bundle.putString("info", info);
            bundle.putString("posterImageUrl", posterImageUrl);
            bundle.putLong("position", playPosition);
            // Non-movie items send the episode id as "id" and the show id as "showid"; movies send
            // only the movie id.
            if (!contentType.equalsIgnoreCase((Type.movie).toString())) {
                bundle.putString("id", episodeId);
                bundle.putString("showid", tvShowId);
            } else {
                bundle.putString("id", movieId);
            }

            // playerData comes from the "PlayerData" extra or from a loadStream call that was given
            // PlayerData; without either it is the empty one created above.
            playerData.setStreamUrl(streamUrl);
            playerData.setTvShowName(name);
            playerData.setHasSubscription(hasSubscription);
            bundle.putSerializable("PlayerData", playerData);
            castingFragment.setArguments(bundle);
            try {
                if (this == null || (isDestroyed() && isFinishing())) {
                    Logger.debug(TAG, "Activity finished or destroyed");
                    Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                    finish();
                } else
                    getSupportFragmentManager().beginTransaction().replace(R.id.player_container, castingFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                finish();
            }

        } else {
            // A null, empty or whitespace-only URL cannot be played, so the player exits with a
            // message.
            if (streamUrl == null || streamUrl.trim().length() <= 0) {
                Toast.makeText(this, getResources().getString(R.string.nourl_message), Toast.LENGTH_LONG).show();
                exitPlayer();
            } else {
                // Continue-watching items ask first. onLeftClick resumes at playerData's saved
                // position, onRightClick starts at 0. The prompt shows that position through
                // formatTime, for example 65,499 ms as 01:05.
                if (contentType.equalsIgnoreCase((Type.episode_continue_watching).toString())) {
                    // Show Resume Playback Dialog
                    DialogHelper.show(this, "", getResources().getString(R.string.dlg_play_resume_alert_message)
                                    + " " + formatTime(playerData.getPlayPosition())
                                    + " ?", getResources().getString(R.string.btn_startover),
                            getResources().getString(R.string.btn_resume), false, new DialogHelper.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    playFromPosition(playerData.getPlayPosition());
                                }

                                @Override
                                public void onRightClick() {
                                    playFromPosition(0L);
                                }
                            });
                } else {
                    playFromPosition(0L);

                }
            }
        }
    }

    /**
     * Builds a fresh PlayerFragment on every call and replaces the container's content; the
     * playerFragment field is not updated. playerData must be non-null, which onResult ensures
     * before calling.
     */
    private void playFromPosition(Long position) {

        Bundle bundle = new Bundle();
        PlayerFragment newPlayer = new PlayerFragment();
        bundle.putString("streamUrl", streamUrl);
        bundle.putString("type", contentType);
        bundle.putString("name", name);
        bundle.putString("info", info);
        bundle.putString("posterImageUrl", posterImageUrl);

        if (contentType.equalsIgnoreCase((Type.movie).toString())) {
            bundle.putString("id", movieId);
        } else {
            bundle.putString("id", episodeId);
            bundle.putString("showid", tvShowId);
        }
        // playerData is set as on the cast path. The chosen start position travels to the
        // fragment inside PlayerData, not as a separate bundle entry.
        playerData.setStreamUrl(streamUrl);
        playerData.setPlayPosition(position);
        bundle.putSerializable("PlayerData", playerData);
        newPlayer.setArguments(bundle);
        try {
            // The replace is skipped when the activity is both destroyed and finishing, and any
            // exception during the transaction closes the activity with a failure message.
            if (this == null || (isDestroyed() && isFinishing())) {
                Logger.debug(TAG, "Activity finished or destroyed");
                Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
                finish();
            } else
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.player_container, newPlayer).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
            finish();
        }

    }


    /**
     * In autoplay mode the current item is recorded as watched and the next panel is shown instead
     * of closing; with no fragment found, or without autoplay, the activity finishes.
     */
    public void exitPlayer() {
        if (autoPlay) {
            playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
            if (playerFragment != null) {
                addRecentlyWatched(playerFragment.currentId);
                playerFragment.showNextPanel(false);
            } else
                finish();
        } else {
            finish();
        }
    }

    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // The not-touchable flag is cleared even when progressBar is null, so touch input is
        // always restored.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Touches are blocked only when a progress bar exists to show that loading is in
            // progress.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void setReplayVisible(boolean visible) {
        if (visible)
            replayButton.setVisibility(View.VISIBLE);
        else
            replayButton.setVisibility(View.GONE);
    }

    public void replay() {
        // Marks the request as a replay before the stream is loaded again.
        if (playerData != null) {
            playerData.setNavigatedFrom("video_player_replay");
        }
        if (contentType.equalsIgnoreCase((Type.movie).toString())) {
            loadStream("https://api.streaming.example/media/video/api/v1/movies/movie/stream?id=" + movieId, null, null);
        } else {
            // Changing continue-watching to tvshow stops onResult from asking about resuming
            // again, so a replay always starts at 0.
            if (contentType.equalsIgnoreCase((Type.episode_continue_watching).toString())) {
                contentType = Type.tvshow.toString();
            }
            // For non-movie content loadStream ignores this URL and rebuilds the request from
            // tvShowId and episodeId.
            loadStream("https://api.streaming.example/media/api/v2/tvshows/poll?", null, null);
        }
    }

    /**
     * A non-null playerData replaces the stored one and overwrites the ids and display fields
     * before the request is sent, so onResult builds the fragment for the new item. Episode info
     * reads, for example, "Season 2 | Episode 5".
     */
    public void loadStream(String url, HashMap<String, String> params, PlayerData playerData) {
        showProgress();
        if (playerData != null) {
            this.playerData = playerData;
        }

        if (contentType.equalsIgnoreCase((Type.movie).toString())) {
            if (playerData != null) {
                name = playerData.getName();
                info = playerData.getTelecastDate() + "";
                movieId = playerData.getId() + "";
                posterImageUrl = playerData.getPosterImageUrl() + "";
            }
            // Movies use a GET on the given URL. Other types post the encrypted body built from
            // the ids set just above.
            streamRequest.requestGet(url);
        } else {
            if (playerData != null) {
                name = playerData.getName();
                info = "Season " + playerData.getSeasonNumber() + " | " + "Episode " + playerData.getNumber();
                tvShowId = playerData.getTvShowId();
                episodeId = playerData.getId() + "";
                posterImageUrl = playerData.getPosterImageUrl() + "";
            }
            streamRequest.requestJson(buildStreamRequest(tvShowId, episodeId), "https://api.streaming.example/media/api/v2/tvshows/poll?");
        }
    }

    public void fetchNextEpisodes(String currentepisodeId) {
        // Old results are cleared first, so hasNextEpisodes stays false until the new reply
        // arrives and sets it.
        if (nextEpisodeData != null)
            nextEpisodeData = null;
        hasNextEpisodes = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("episode_id", currentepisodeId);
        // Asks the server for up to five episodes after the given one.
        params.put("count", "5");
        nextEpisodeRequest.requestPost(params, "https://api.streaming.example/media/video/api/v2/tvshows/next/episodes?");
    }

    public void addRecentlyWatched(String watchedEpisodeId) {
        Logger.debug("PlayerFragment", "recently watched list " + watchedEpisodeId);
        // Null or empty ids are ignored; the list is recreated if it was dropped.
        if (watchedEpisodeId != null && watchedEpisodeId.length() >= 1) {
            if (recentlyWatchedIds == null)
                recentlyWatchedIds = new ArrayList<>();
            recentlyWatchedIds.add(watchedEpisodeId);
        }
    }

    /**
     * For non-movie content it returns nextEpisodeData, with its episodes copied into shows, and
     * ignores the data and hasNextEpisodes parameters. For movies it drops the movie being watched
     * and lists unwatched movies first, then recently watched ones, each in their original order.
     * Example: movies 1, 2, 3, 4 with 2 watched now and 3 watched earlier give 1, 4, 3.
     */
    public Data buildPlaylist(Data data, String watchedEpisodeId, boolean hasNextEpisodes) {
        Data moviesData;
        if (!contentType.equalsIgnoreCase(Type.movie.toString())) {
            if (nextEpisodeData != null)
                nextEpisodeData.setShows(nextEpisodeData.getEpisodes());
            moviesData = nextEpisodeData;

        } else {
            moviesData = new Data();
            if (contentType.equalsIgnoreCase(Type.movie.toString())) {
                List<Movie> moviesList = new ArrayList<>();
                List<Movie> watchedList = new ArrayList<>();
                for (int i = 0; i < data.getMovies().size(); i++) {
                    // watchedEpisodeId must parse as an int, or parseInt throws
                    // NumberFormatException.
                    if (data.getMovies().get(i).getId() != Integer.parseInt(watchedEpisodeId)) {
                        if (!recentlyWatchedIds.contains((data.getMovies().get(i).getId()) + ""))
                            moviesList.add(data.getMovies().get(i));
                        else
                            watchedList.add(data.getMovies().get(i));
                    }
                }
                if (watchedList != null && watchedList.size() > 0)
                    moviesList.addAll(watchedList);
                moviesData.setMovies(moviesList);

            } else if (contentType.equalsIgnoreCase(Type.tvshow.toString())) {
                List<Show> episodesList = new ArrayList<>();
                List<Show> backwardList = new ArrayList<>();
                List<Show> forwardList = new ArrayList<>();
                int watchedIndex = findShowIndex(data, watchedEpisodeId);
                if (watchedIndex > 0 || hasNextEpisodes) {
                    for (int i = watchedIndex; i >= 0 && data.getShows().get(i) != null; i--) {
                        if (data.getShows().get(i).getId() != Integer.parseInt(watchedEpisodeId)) {
                            if (!recentlyWatchedIds.contains((data.getShows().get(i).getId()) + ""))
                                episodesList.add(data.getShows().get(i));
                            else
                                backwardList.add(data.getShows().get(i));
                        }
                    }
                    for (int i = watchedIndex; i < data.getShows().size(); i++) {
                        if (data.getShows().get(i).getId() != Integer.parseInt(watchedEpisodeId)) {
                            if (!recentlyWatchedIds.contains((data.getShows().get(i).getId()) + ""))
                                episodesList.add(data.getShows().get(i));
                            else
                                forwardList.add(data.getShows().get(i));
                        }
                    }
                }
                if (episodesList.size() <= 1)
                    lastEpisode = true;

                if (backwardList != null && backwardList.size() > 0)
                    episodesList.addAll(backwardList);

                if (forwardList != null && forwardList.size() > 0)
                    episodesList.addAll(forwardList);

                moviesData.setShows(episodesList);
                moviesData.setEpisodes(episodesList);

            }
        }
        return moviesData;
    }

    /**
     * Linear search over the first getCount() shows, which must not exceed the list size. It
     * returns 0 when the id is absent, so "not found" and "first item" look the same.
     */
    public int findShowIndex(Data data, String watchedEpisodeId) {
        int tempIndex = 0;
        for (int i = 0; i < data.getCount(); i++) {
            if (data.getShows().get(i).getId() == Integer.parseInt(watchedEpisodeId)) {
                tempIndex = i;
                break;
            }
        }
        return tempIndex;
    }

    /**
     * Mutates and returns the shared playerData. Fields that only the other branch sets keep their
     * earlier values; for example, a movie converted after a show keeps the show's tvShowId and
     * number.
     */
    public PlayerData toPlayerData(Object object) {
        if (playerData == null)
            playerData = new PlayerData();
        if (autoPlay)
            playerData.setNavigatedFrom("video_player_autoplay");
        else
            playerData.setNavigatedFrom("video_player_relatedvideos");

        // Anything that is not a Movie is cast to Show, so other types throw ClassCastException.
        if (object instanceof Movie) {
            Movie movie = (Movie) object;
            playerData.setId(movie.getId() + "");
            playerData.setName(movie.getName());
            playerData.setTelecastDate((long) movie.getReleaseDate());
            playerData.setGenre(movie.getGenre());
            playerData.setCategory(movie.getGenre());
            playerData.setLanguage(movie.getLanguage());
            playerData.setDataType(Type.movie.toString());
            playerData.setPosterImageUrl(movie.getIconUrl());
        } else {
            Show show = (Show) object;
            playerData.setId(show.getId() + "");
            playerData.setTvShowId(show.getTvShowId() + "");
            playerData.setName(show.getName());
            playerData.setTvShowName(show.getTvShowName());
            playerData.setTelecastDate(show.getTelecastDate());
            playerData.setGenre(show.getGenre());
            playerData.setCategory(show.getGenre());
            playerData.setLanguage(show.getLanguage());
            playerData.setDataType(Type.tvshow.toString());
            playerData.setPosterImageUrl(show.getIconUrl());
            playerData.setNumber(show.getNumber());
            playerData.setSeasonNumber(show.getSeasonNumber());
            playerData.setSubTitle(show.getSubtitle());
            playerData.setDescription("Season " + show.getSeasonNumber() + " | Episode " + show.getNumber());
        }
        return playerData;
    }

    /**
     * The data and metadata objects are each serialized and passed through cryptPayload, then sent
     * under the keys "data" and "metadata". If a put throws, the partly filled object is returned.
     */
    public JSONObject buildStreamRequest(String tvshowId, String episodeId) {
        JSONObject returnObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject metadata = new JSONObject();

        try {
            data.put("tvshow_id", tvshowId);
            data.put("episode_id", episodeId);
            metadata.put("request", "tvshow/stream/request");
            metadata.put("device_type", com.evberen.base.common.AppUtils.getApiVersion());
            returnObject.put("data", AppUtils.cryptPayload(data.toString(), true, this));
            returnObject.put("metadata", AppUtils.cryptPayload(metadata.toString(), true, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObject;
    }

    public String formatTime(long timeMs) {
        // ExoPlayer's unset-time marker is shown as zero, "00:00".
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        // Adding 500 before dividing rounds to the nearest second: 3,725,400 ms gives 3725 s,
        // formatted as 1:02:05. The hours field is used only when it is non-zero.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Only start, end, resume and ended events refresh the options menu; the other callbacks do
     * nothing. The castSession field is not updated here, which is why onBackPressed reads the
     * session again.
     */
    private class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session castSession) {
        }

        @Override
        public void onSessionStarted(Session castSession, String s) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session castSession, int i) {
        }

        @Override
        public void onSessionEnding(Session castSession) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(Session castSession, boolean b) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session castSession, int i) {
        }

        @Override
        public void onSessionSuspended(Session castSession, int i) {
        }

        @Override
        public void onSessionEnded(Session castSession, int i) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(Session castSession, String s) {
        }
    }
}
