/*
 * Shows remote controls for media playing on a Cast receiver. It reads arguments from the hosting
 * PlayerActivity and takes one of two paths. In while_casting mode it attaches to media already on
 * the receiver. In casting mode it builds a MediaInfo, with custom data, and loads it. The custom
 * data carries the activity's Data list and the PlayerData as JSON, so a later while_casting
 * attach can rebuild them. Receiver status callbacks drive the spinner and the play/pause buttons,
 * and they start a 100 ms polling task that moves the seek bar and time label. When the Cast
 * session ends, the fragment replaces itself with a local PlayerFragment at the last known
 * position.
 */
package com.evberen.yuppflix.ui.activity.casting;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayerData;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.playback.controller.PlayerFragment;
import com.evberen.yuppflix.util.DividerDecoration;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a PlayerActivity, because several methods cast getActivity() to it. Clicks in
 * the related-videos list come back through onItemClicked.
 */
public class CastingFragment extends Fragment implements ItemClickListener {
    /**
     * Key used both to read PlayerData from the arguments and to pass it on to PlayerFragment when
     * the session ends.
     */
    private static final String PLAYER_DATA = "PlayerData";
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    /**
     * These fields are static, so every instance shares them. onCreateView overwrites both from
     * the arguments, and the while_casting path and onItemClicked overwrite them again, so the
     * initial strings are not relied on.
     */
    public static String PLAYER_URL = "playerurl",NAME="name";
    private RecyclerView relatedVideosRecyclerView;
    private LinearLayout relatedVideos_layout;
    private SectionListController recyclerViewFactory;
    private YuppTextView relatedvideotext_id,connectingText,playingClip_name;

    private MenuItem mediaRouteMenuItem;
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    private CastSession mCastSession;
    private String TAG = CastingFragment.class.getSimpleName();
    /**
     * customDataObject is attached to the MediaInfo in the casting path. The while_casting path
     * reads the same keys back from the receiver's MediaInfo.
     */
    private JSONObject customDataObject = new JSONObject(),customDataListObject;
    private Bundle castingBundle;
    private String playerData_json,dataList_json,posterImageUrl,type,itemType,show_id,playing_id,show_name;
    private MediaInfo mediaInfo;
    private RemoteMediaClient remoteMediaClient;
    private RemoteMediaClient.Listener mediaClientListener;
    private MediaMetadata movieMetadata;
    /**
     * Position and duration in milliseconds. currentPosition is shared by the seek bar listener,
     * the polling task, the play button and the session-end handoff.
     */
    private long currentPosition = 0,totalDuration;
    private TextView current,total;
    private SeekBar seekBar;
    private Button play,pause;
    private ImageView relatedvideos_closeimg;
    private Data autoPlayDataobject;
    private PlayerData mPlayerData;
    private  Activity mActivity;
    private ImageView backgroundImageView;
    private PlayerFragment mPlayerFragment;
    /**
     * This Handler binds to the Looper of the thread that constructs the fragment. mUpdateTimeTask
     * touches views, so that thread must be the UI thread.
     */
    private final Handler mHandler = new Handler();
    private ProgressBar progressBar;
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCastContext = CastContext.getSharedInstance(getContext());
        mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich(getActivity(),savedInstanceState);
        // The session may be null if no receiver is connected. onCreateView dereferences it
        // without a check, so this screen needs a connected session.
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        mSessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that onResume registers for CastSession.
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_casting, container, false);
        play = root.findViewById(R.id.playButton);
        pause = root.findViewById(R.id.pauseButton);
        total =  root.findViewById(R.id.total);
        current =  root.findViewById(R.id.current);
        // Shows the receiver's friendly name. A null session fails here.
        connectingText =  root.findViewById(R.id.connectingText); connectingText.setText("Connected to "+mCastSession.getCastDevice().getFriendlyName());
        playingClip_name=  root.findViewById(R.id.playingClip_name);
        backgroundImageView=  root.findViewById(R.id.backgroundImage);
        progressBar = root.findViewById(R.id.progressBar);
        showActionBar(true);
        relatedvideotext_id = root.findViewById(R.id.relatedvideotext_id);
        recyclerViewFactory = new SectionListController(getActivity());
        relatedVideosRecyclerView = root.findViewById(R.id.relatedvideosrecyclerview);
        relatedVideosRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_item_divider));
        relatedVideos_layout = root.findViewById(R.id.relatedvideos_layout);
        // The related list starts hidden. The close image hides it again and restores the action
        // bar.
        relatedVideos_layout.setVisibility(View.GONE);
        relatedvideos_closeimg= root.findViewById(R.id.closeimg);
        relatedvideos_closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (relatedVideos_layout.getVisibility() == View.VISIBLE) {
                    relatedVideos_layout.setVisibility(View.GONE);
                    showActionBar(true);
                }
            }
        });

        seekBar = root.findViewById(R.id.seekBar);
        // Reads the session again, because it may have changed since onCreate.
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        mSessionManager = CastContext.getSharedInstance(getContext()).getSessionManager();
        castingBundle = new Bundle();
        // casting_type chooses the path below. The type argument must also be present, since it is
        // dereferenced on the next lines.
        itemType = getArguments().getString("casting_type");
        PLAYER_URL = getArguments().getString("streamUrl");
        type = getArguments().getString("type");
        if(type.equalsIgnoreCase(Type.tvshow.toString()))
            show_id = getArguments().getString("showid");
        posterImageUrl = getArguments().getString("posterImageUrl");
        currentPosition = getArguments().getLong("position");
        playing_id = getArguments().getString("id");
        NAME=getArguments().getString("name");
        playingClip_name.setText(NAME);

        if (getArguments().getSerializable(PLAYER_DATA) != null)
            mPlayerData = (PlayerData) getArguments().getSerializable(PLAYER_DATA);

        // The spinner stays visible until a status callback or loadRemoteMedia hides it.
        progressBar.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE); pause.setVisibility(View.INVISIBLE);
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        // Attaches to media already on the receiver. The position, MediaInfo and content URL come
        // from the receiver rather than from the arguments.
        if(itemType.equalsIgnoreCase(Type.while_casting.toString())){
        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        currentPosition = mCastSession.getRemoteMediaClient().getApproximateStreamPosition();
        mediaInfo = mCastSession.getRemoteMediaClient().getMediaInfo();
         movieMetadata = mediaInfo.getMetadata();
         PLAYER_URL = mediaInfo.getContentId();
         progressBar.setVisibility(View.INVISIBLE);
            showPlayerState();
            buttonClickListeners();
            // Reads back the keys written in the casting path. A missing key throws and skips the
            // remaining reads. For example, with no "playerData" key, playerData_json keeps its
            // old value and showid is not read.
            JSONObject mediainfo_Json = mediaInfo.getCustomData();
            try {
                type = mediainfo_Json.getString("type");
                playing_id = mediainfo_Json.getString("id");
                dataList_json = mediainfo_Json.getString("dataListObject");
                playerData_json = mediainfo_Json.getString("playerData");
                if(type.equalsIgnoreCase(Type.tvshow.toString()))
                show_id = mediainfo_Json.getString("showid");
            } catch (JSONException e) { e.printStackTrace(); }

            // TypeToken gives Gson the target types. The Data goes on the activity's data field,
            // where showRelatedVideos reads it.
            Gson gson = new Gson();
            java.lang.reflect.Type data = new TypeToken<Data>() {
            }.getType();
            ((PlayerActivity)getActivity()).data = gson.fromJson(dataList_json,data);
            java.lang.reflect.Type playerData = new TypeToken<PlayerData>() {
            }.getType();
            mPlayerData = gson.fromJson(playerData_json,playerData);
            Logger.debug("data  LIST",String.valueOf(((PlayerActivity)getActivity()).data));
            List<WebImage> images = movieMetadata.getImages();
            if(images.size()>0) {
                posterImageUrl = String.valueOf(images.get(0));
            }
            if(images.size()>0){
                // the string form of a WebImage carries a prefix before the URL
                posterImageUrl = posterImageUrl.substring(10,posterImageUrl.length());
                // The URL taken from the first image is appended to the receiver metadata's image
                // list.
                movieMetadata.addImage(new WebImage(Uri.parse(posterImageUrl)));
            }
            Glide.with(getContext()).load(posterImageUrl).into(backgroundImageView);
            // The duration and position are cast to int for the seek bar and label. This is fine
            // for streams shorter than about 24.8 days of milliseconds.
            totalDuration = remoteMediaClient.getStreamDuration();
            // Seeks to the position sampled at the start of this branch, so playback continues
            // from where the receiver was.
            remoteMediaClient.seek(currentPosition);
            // The status listener keeps the duration, buttons and polling up to date from here on.
            addMediaClientListener();
            seekBar.setMax((int) totalDuration);
            seekBar.setProgress((int) currentPosition);
            current.setText(formatMillis((int) currentPosition)); total.setText(formatMillis((int) totalDuration));
        }else if(itemType.equalsIgnoreCase(Type.casting.toString())){

            // Serialises the activity's Data and the PlayerData to JSON strings. They are stored
            // in the custom data so that a later while_casting attach can rebuild them.
            Gson gson = new Gson();
            dataList_json = gson.toJson((Data)((PlayerActivity)getActivity()).data);
            if (mPlayerData !=null)
                playerData_json = gson.toJson(mPlayerData);
            try {
            customDataObject.put("id", playing_id);
            customDataObject.put("type", type);
                // putOpt skips null values. If no PlayerData argument was given, the "playerData"
                // key is absent, and a later while_casting read of it throws.
                customDataObject.putOpt("dataListObject", dataList_json);
                customDataObject.putOpt("playerData", playerData_json);
                // Show fields are stored for every type other than movie, not only for tvshow,
                // when the PlayerData argument is given.
                if (!type.equalsIgnoreCase(Type.movie.toString()) && mPlayerData != null) {
                        customDataObject.put("showid", mPlayerData.getTvShowId());
                        customDataObject.put("showname",mPlayerData.getTvShowName());
                    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            Glide.with(getContext()).load(posterImageUrl).into(backgroundImageView);
            // Media is built and loaded only on a connected session. Otherwise nothing is loaded
            // and the spinner stays on.
            if (mCastSession != null && mCastSession.isConnected()) {

            movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, NAME);
                if(posterImageUrl!=null)
            movieMetadata.addImage(new WebImage(Uri.parse(posterImageUrl)));
                // The content id is the streamUrl argument, and the custom data goes along for
                // later attaches.
                mediaInfo = new MediaInfo.Builder(PLAYER_URL).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4").setMetadata(movieMetadata).setCustomData(customDataObject).setStreamDuration(100000).build();
                // Starts playback at once from the "position" argument.
                loadRemoteMedia(currentPosition,true);
        }
    }

        // Progress is in milliseconds, because the max is set to the stream duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label is written from currentPosition before it takes the new progress,
                    // so the label shows the previous value. onProgressChanged does not check
                    // fromUser, so the polling task's setProgress calls also update
                    // currentPosition.
                    current.setText(formatMillis((int) currentPosition));
                currentPosition=seekBar.getProgress();
            }
            // Pauses the receiver while the user drags and shows the spinner until release.
            public void onStartTrackingTouch(final SeekBar seekBar) {
                    currentPosition = remoteMediaClient.getApproximateStreamPosition();
                remoteMediaClient.pause();
                upDatePlayButton();
                progressBar.setVisibility(View.VISIBLE);
            }
            // Seeks to the dragged position and then calls play, so playback resumes even if it
            // was paused before the drag.
            public void onStopTrackingTouch(SeekBar seekBar) {
                remoteMediaClient.seek(currentPosition);
                remoteMediaClient.play();
                current.setText(formatMillis((int) currentPosition));
                progressBar.setVisibility(View.INVISIBLE);
                upDatePlayButton();
                }
        });

       return root;
    }

    /**
     * CastButtonFactory turns the R.id.casting item into the media route button, which the Cast
     * framework handles itself.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_player, menu);
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), menu, R.id.casting);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    // Hides the items from menu_player that this screen does not offer, each time the menu is
    // prepared.
    menu.findItem(R.id.bandwidth).setVisible(false);
    menu.findItem(R.id.relatedvideos).setVisible(false);
    super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // handled starts as true, so the relatedvideos and casting items are consumed here.
            // Home and any unknown items go to the superclass.
            boolean handled = true;
            switch (item.getItemId()) {
                case android.R.id.home:
                    handled = super.onOptionsItemSelected(item);
                    break;
                case R.id.relatedvideos:
                    showActionBar(false);
                    showRelatedVideos();
                    break;
                case R.id.casting:
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
            return handled;
        }

    /**
     * Does nothing when the host is not an AppCompatActivity.
     */
    private void showActionBar(boolean show) {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            if (show) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    }

    /**
     * Builds a playlist from the activity's Data around the current id. The playlist and heading
     * depend on whether the type is movie.
     */
    public void showRelatedVideos() {
        relatedVideos_layout.setVisibility(View.VISIBLE);
        recyclerViewFactory.setOrientation(LinearLayoutManager.VERTICAL);
        if (type != null && type.equalsIgnoreCase(Type.movie.toString())) {
            autoPlayDataobject = ((PlayerActivity)getActivity()).buildPlaylist((Data)((PlayerActivity)getActivity()).data, playing_id, true);
            relatedvideotext_id.setText("Related Movies");
            recyclerViewFactory.setAdapterForType(relatedVideosRecyclerView, Type.play_related_movie.toString(), autoPlayDataobject, this);
        } else {
            autoPlayDataobject = ((PlayerActivity)getActivity()).buildPlaylist((Data)((PlayerActivity)getActivity()).data, playing_id, true);
            // Non-movie types need an "info" argument. Its text before the first '|' becomes the
            // heading; for example, "A|B" gives "A | Episodes".
            String[] show_info = getArguments().getString("info").split("\\|");
            if (show_info != null) {
                relatedvideotext_id.setText(show_info[0] + " | Episodes");
            } else {
                relatedvideotext_id.setText("Related Episodes");
            }
            recyclerViewFactory.setAdapterForType(relatedVideosRecyclerView, Type.play_related_tvshow.toString(), autoPlayDataobject, this);
        }

    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds. For example, 3,725,000 ms gives 1
     * h, a remainder of 125,000 that gives 2 min, then 5 s, so "1:02:05". 65,000 ms gives "1:05".
     * Locale.ROOT keeps ASCII digits.
     */
    public static String
    formatMillis(int timeInMilliSeconds) {
        int hours = timeInMilliSeconds / (1000 * 60 * 60);
        int minutes = (timeInMilliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((timeInMilliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String timerString = "";
        if (hours > 0) {
            timerString = String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            timerString = String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
        }
        return timerString;
    }

    /**
     * Samples the receiver's position every 100 ms. The task reschedules itself, so it keeps
     * running until onDestroyView removes it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
                currentPosition = remoteMediaClient.getApproximateStreamPosition();
                current.setText(formatMillis((int) currentPosition));
                seekBar.setProgress((int) currentPosition);
                mHandler.postDelayed(this, 100);
            }
    };

    /**
     * Each call queues one more run of the task, and each run keeps rescheduling itself.
     * removeCallbacks in onDestroyView drops every pending run.
     */
    public void updateProgressBar() { mHandler.postDelayed(mUpdateTimeTask, 100); }

    @Override
    public void onResume(){
        // Registers the listener on each resume, so that onSessionEnded can hand playback back to
        // the local player.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        if (mCastSession == null || !mCastSession.isConnected()) {}
        else {
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
        showActionBar(true);
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The listener is removed and the cached session cleared only while the session is
        // connected.
        if (mCastSession == null || !mCastSession.isConnected()){}
        else{
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
            mCastSession = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are gone: stop polling the receiver and hearing its status.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // mediaClientListener holds only the most recently added listener.
        if (mediaClientListener != null)
            remoteMediaClient.removeListener(mediaClientListener);
    }

    /**
     * Returns without loading if there is no session or media client.
     */
    private void loadRemoteMedia(long position, boolean autoPlay) {
        if (mCastSession == null) return;
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) { return; }
        progressBar.setVisibility(View.INVISIBLE);
        upDatePlayButton();
        // The listener is attached before load, so status updates caused by the load reach it.
        addMediaClientListener();
        buttonClickListeners();
        remoteMediaClient.load(mediaInfo,autoPlay, position);
    }

    /**
     * The listener is kept in a field so that onDestroyView can remove it.
     */
    private void addMediaClientListener() {
        remoteMediaClient.addListener(mediaClientListener = new RemoteMediaClient.Listener() {
            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onStatusUpdated() {
                // Each status update refreshes the buttons, duration and position, then queues the
                // polling task again.
                showPlayerState();
                totalDuration = remoteMediaClient.getStreamDuration();
                total.setText(formatMillis((int) totalDuration));
                seekBar.setMax((int)totalDuration);
                currentPosition = remoteMediaClient.getApproximateStreamPosition();
                updateProgressBar();
            }

            @Override
            public void onQueueStatusUpdated() {
                // idle because playback finished: load the same media again from the start
                if (remoteMediaClient.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                    Logger.debug("idleState_inside",String.valueOf(remoteMediaClient.getIdleReason()));
                    remoteMediaClient.load(mediaInfo,true,0);
                }
            }

            @Override
            public void onPreloadStatusUpdated() { showPlayerState(); }

            @Override
            public void onSendingRemoteMediaRequest() { showPlayerState(); }

            @Override
            public void onAdBreakStatusUpdated() {}
        });
    }

    /**
     * Buffering and idle states show the spinner and hide both buttons. Every other state hands
     * the buttons to upDatePlayButton.
     */
    private void showPlayerState() {
        remoteMediaClient.getMediaStatus();
      int playerState = remoteMediaClient.getPlayerState();
        if(playerState==MediaStatus.PLAYER_STATE_BUFFERING || playerState==MediaStatus.PLAYER_STATE_IDLE){
        Logger.debug("casting_status",String.valueOf(playerState));
        progressBar.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE); pause.setVisibility(View.GONE);
       } else { progressBar.setVisibility(View.INVISIBLE); upDatePlayButton(); }
    }

    /**
     * If the receiver is neither playing nor paused, the buttons keep their current visibility.
     */
    private void upDatePlayButton() {
        if (remoteMediaClient.isPlaying()) {
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        }
        else if (remoteMediaClient.isPaused()) {
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
        }
    }

    private void buttonClickListeners() {
            // The buttons are swapped at once, without waiting for the receiver's status.
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remoteMediaClient.pause();
                    pause.setVisibility(View.GONE); play.setVisibility(View.VISIBLE);
                }
            });
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Seeks to currentPosition before playing. The polling task and the seek bar
                    // keep that position current.
                    remoteMediaClient.seek(currentPosition);
                    remoteMediaClient.play(); pause.setVisibility(View.VISIBLE);play.setVisibility(View.GONE);
                }
            });
    }

    @Override
    public void onItemClicked(Object object, int position) {
        if(object instanceof Movie) {
            String playing_id_for_casting = "" + ((Movie)object).getId();
            NAME= ""+((Movie)object).getName();
            playing_id = playing_id_for_casting;
            ((PlayerActivity)getActivity()).loadStream("https://api.video.example/service/app/api/v1/movies/movie/stream?id=" + playing_id_for_casting,null,((PlayerActivity)getActivity()).toPlayerData(object));
            ((PlayerActivity) getActivity()).addRecentlyWatched(playing_id_for_casting);
        }else {
            String playing_id_for_casting = "" + ((Show)object).getId();
            playing_id = playing_id_for_casting;
            NAME= "" + ((Show)object).getId();
            ((PlayerActivity)getActivity()).loadStream("https://api.video.example/service/api/v2/tvshows/poll?"+playing_id_for_casting,null,((PlayerActivity)getActivity()).toPlayerData(object));
            ((PlayerActivity) getActivity()).addRecentlyWatched(playing_id_for_casting);
        }
    }

    /**
     * Only onSessionEnded acts. Every other session callback is empty.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {
            @Override
            public void onSessionStarting(Session session) {
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
            }

            @Override
            public void onSessionStartFailed(Session session, int reason) {
            }

            @Override
            public void onSessionEnding(Session session) {
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
            }

            @Override
            public void onSessionResumeFailed(Session session, int reason) {
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
            }

            // casting stopped: hand playback back to a local player at the current position
            @Override
            public void onSessionEnded(Session session, int error) {
            // Passes the current stream, position and item identity to PlayerFragment. showid
            // comes from the original arguments, not from the show_id field.
            Logger.debug(TAG,"onSessionEnded");
            Bundle bundle = new Bundle();
            bundle.putString("streamUrl",PLAYER_URL);
            bundle.putLong("currentPosition", currentPosition);
            bundle.putString("posterImageUrl", posterImageUrl);
            bundle.putString("type", type);
            bundle.putString("name", NAME);
            bundle.putString("id", playing_id);
            bundle.putString("showid",getArguments().getString("showid"));
            bundle.putSerializable(PLAYER_DATA,mPlayerData);
             // The transaction uses commitAllowingStateLoss because the callback can arrive after
             // the activity has saved its state.
             mPlayerFragment = new PlayerFragment();
             mPlayerFragment .setArguments(bundle);
            ((PlayerActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.player_container,mPlayerFragment).commitAllowingStateLoss();
        }

            @Override
            public void onSessionResuming(Session session, String sessionId){
            }
    }

}
