/*
 * Drives a custom playback control overlay bound to an ExoPlayer. It looks up the views under a
 * given root layout and registers one ControllerListener as the click, seek bar and player
 * listener. It keeps the play button, next button, loading spinner, time labels and seek bar in
 * step with player state. Showing fades the controller layout in and arms an auto-hide Runnable on
 * rootView, and hiding fades it out and cancels that Runnable. Progress is polled on a main-looper
 * Handler through updateProgress, which reschedules itself while the player is neither idle nor
 * ended, and seek bar values use a fixed 0 to 1000 scale mapped to milliseconds by the player's
 * duration.
 */
package com.evberen.yuppflix.ui.playback.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.util.Util;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;

import java.util.Formatter;
import java.util.Locale;

public class PlaybackController {

    /**
     * Single listener instance; setPlayer removes this exact object from the old player, so it
     * must remain the object that was registered.
     */
    private ControllerListener controlListener = null;
    View prevButton = null;
    View nextButton = null;
    Button playButton = null;
    private TextView totalTimeView = null;
    private TextView currentTimeView = null;
    private TextView titleView = null;
    private TextView subTitleView = null;
    private SeekBar seekBar = null;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the seek bar and current
     * time alone so polling does not fight the thumb.
     */
    private boolean seeking;
    /**
     * formatBuilder backs formatter, and formatTime clears it before each call so one buffer
     * serves every formatted time.
     */
    private StringBuilder formatBuilder = null;
    private Formatter formatter = null;
    private Activity activity;
    private ExoPlayer player = null;
    private PlaybackControlView.VisibilityListener visibilityListener;
    private Timeline.Window period = null;
    private RelativeLayout rootView;
    private RelativeLayout controllerLayout;
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;
    /**
     * Delay before auto-hide in ms; 0 or less disables auto-hide in resetHideTimer, and
     * showWithTimeout overwrites it.
     */
    private int showTimeoutMs = 5000;
    ProgressBar loadingView;
    /**
     * Bound to the main looper, so updateProgressAction runs on the UI thread where the views are
     * changed.
     */
    private Handler handler;
    public interface PositionListener {
        public void onPositionChanged(int position);
    }
    public interface IndexListener {
        public void onItemSelected(int index);
    }

    private PositionListener positionListener;
    private IndexListener indexListener;

    /**
     * Outside observers of seek bar events; ControllerListener calls seekListener first, then
     * extraSeekListener, after its own handling.
     */
    private SeekBar.OnSeekBarChangeListener seekListener;
    private SeekBar.OnSeekBarChangeListener extraSeekListener;

    public void setSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setExtraSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.extraSeekListener = seekListener;
    }

    private LinearLayout bottomLayout;
    private LinearLayout titleLayout;
    private RelativeLayout playControlLayout;
    /**
     * Last state reported to onPlayerStateChanged; show and hide use it to keep the loading
     * spinner up while buffering.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;
    private String contentType = null;

    /**
     * context must be an Activity, since it is cast here, and rootView must contain every view id
     * looked up below. Next and previous start invisible, and updateContentInfo, setNextEnabled
     * and showWithTimeout decide their later visibility.
     */
    public PlaybackController(Context context, RelativeLayout rootView , ExoPlayer player) {
        activity = (Activity) context;
        this.rootView = rootView;

        period = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        controlListener = new ControllerListener();

        controllerLayout = (RelativeLayout) rootView.findViewById(R.id.firstchild_controller);

        totalTimeView = (TextView) rootView.findViewById(R.id.total);
        currentTimeView = (TextView) rootView.findViewById(R.id.current);
        loadingView = (ProgressBar) rootView.findViewById(R.id.player_loading);
        seekBar = (SeekBar) rootView.findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(controlListener);
        // The seek bar runs from 0 to PLAYER_SEEK_END whatever the media length;
        // positionToProgress and progressToPosition convert.
        seekBar.setMax(PLAYER_SEEK_END);
        playButton = (Button) rootView.findViewById(R.id.play_yupp);
        playButton.setOnClickListener(controlListener);
        prevButton = rootView.findViewById(R.id.prev);
        prevButton.setVisibility(View.INVISIBLE);
        prevButton.setOnClickListener(controlListener);
        nextButton = rootView.findViewById(R.id.next_yupp);
        nextButton.setOnClickListener(controlListener);
        nextButton.setVisibility(View.INVISIBLE);

        this.handler = new Handler(Looper.getMainLooper());

        //title and subtitle
        titleView  = (TextView) rootView.findViewById(R.id.player_title);
        subTitleView  = (TextView) rootView.findViewById(R.id.player_sub_title);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.layout_title);
        playControlLayout = (RelativeLayout) rootView.findViewById(R.id.layout_playcontroller);
        // Registers the listener and refreshes the views, but setPlayer skips updateViews when the
        // argument is null and unchanged, so updateViews runs again below.
        setPlayer(player);
        updateViews();
    }

    /**
     * Receives the new item index when next or previous is tapped; it must be set before those
     * buttons can be clicked.
     */
    void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }
    /**
     * Receives seek bar scale positions from updateProgress only while the controls are hidden;
     * with no listener, hidden polling stops.
     */
    void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }
    private int itemIndex;
    /**
     * Starting index that onClick increments for next and decrements for previous.
     */
    void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
    private int itemCount;
    void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Reads nextEnabled, so setNextEnabled has to be called first for the next button to reflect
     * it. The type is compared case-insensitively, and a null title or subtitle leaves the old
     * text in place.
     */
    void updateContentInfo(String contentType, String title,String subTitle) {
        this.contentType = contentType;
        if(contentType==null || contentType.equalsIgnoreCase(Type.movie.toString()) || !nextEnabled){
            nextButton.setVisibility(View.INVISIBLE);
        }
        else{
            nextButton.setVisibility(View.VISIBLE);
        }
        if (title != null) {
            this.titleView.setText(title);
        }
        if (subTitle != null) {
            this.subTitleView.setText(subTitle);
        }
    }

    /**
     * Moves controlListener from the old player to the new one; passing the same player does
     * nothing, and null detaches without attaching.
     */
    public void setPlayer(ExoPlayer player) {
        if (this.player != player) {
            if (this.player != null) {
                this.player.removeListener(controlListener);
            }
            this.player = player;
            if (player != null) {
                player.addListener(controlListener);
            }
            updateViews();
        }
    }

    public void setShowTimeout(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public void show() {
        showWithTimeout(showTimeoutMs);
    }

    public void showFor(int timeoutMs) {
        showWithTimeout(timeoutMs);
    }

    /**
     * Shows only the support action bar; the controller layout is left unchanged.
     */
    public void showActionBar() {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }
    }

    public void hidePlayButton() {
        if(playButton != null) {
            playButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The timeout passed here replaces showTimeoutMs. A later show or resetHideTimer reuses it,
     * so showFor changes the default too. A value of 0 or less keeps the controls up until hide.
     */
    public void showWithTimeout(int showTimeoutMs) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }
        // The layout must be visible before updateViews below, since updatePlayButton and
        // updateProgress branch on isShowing.
        controllerLayout.setVisibility(View.VISIBLE);
            // Next is offered only when enabled and the spinner is down, so a buffering player
            // never shows it.
            if (nextEnabled && loadingView.getVisibility() != View.VISIBLE) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        Animation inAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        controllerLayout.startAnimation(inAnimation);
        // Re-shows the spinner while buffering; showLoading also hides the play and next buttons.
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            showLoading();
        }
        if (visibilityListener != null) {
            // Reports rootView's visibility, not the controller layout's.
            visibilityListener.onVisibilityChange(rootView.getVisibility());
        }
        updateViews();
        // Assigned before resetHideTimer so the timer uses the new value.
        this.showTimeoutMs = showTimeoutMs;
        resetHideTimer();
    }

    public void hide() {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
        // From here isShowing returns false, and updatePlayButton stops changing the play button.
        controllerLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        controllerLayout.startAnimation(animation);
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            showLoading();
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(rootView.getVisibility());
        }
        // While the spinner is up, next is forced invisible.
        if (nextEnabled && loadingView.getVisibility() == View.VISIBLE) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        // Cancels any queued auto-hide, so a pending hideAction cannot run hide a second time.
        // Progress polling keeps going and switches to the hidden branch.
        rootView.removeCallbacks(hideAction);
    }

    /**
     * The spinner replaces the play and next buttons; updateForState brings them back on
     * STATE_READY.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Drops every pending Runnable and message on the progress handler, which stops polling, and
     * detaches the position listener.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(updateProgressAction);
            handler.removeCallbacksAndMessages(null);
        }
        positionListener = null;
    }

    /**
     * Tests the controller layout only; rootView can be visible while this returns false.
     */
    public boolean isShowing() {
        return controllerLayout.getVisibility()==View.VISIBLE;
    }

    /**
     * Posted on handler by updateProgress, which reposts it on each run while playback is live.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Posted on rootView by resetHideTimer; removed by hide, resetHideTimer and
     * onStartTrackingTouch.
     */
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Always cancels first, so at most one hideAction is pending. Example: with showTimeoutMs at
     * 5000, each click or finished seek pushes the hide back to 5 s from that moment.
     */
    private void resetHideTimer() {
        rootView.removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            rootView.postDelayed(hideAction, showTimeoutMs);
        }
    }

    /**
     * Refreshes the play button, then the next button, then progress, which may also restart
     * polling.
     */
    private void updateViews() {
        updatePlayButton();
        updateNextButton();
        updateProgress();
    }
    /**
     * Does nothing while the controls are hidden; the icon and description catch up on the next
     * show, since showWithTimeout calls updateViews.
     */
    public void updatePlayButton() {
        String description;
        int imageResource;
        if (isShowing()) {
            boolean playing = player != null && player.getPlayWhenReady();
            description = rootView.getResources().getString(playing ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description);
            playButton.setContentDescription(description);
            imageResource = playing ? R.mipmap.pauseicon : R.mipmap.playicon;
            playButton.setBackgroundResource(imageResource);
        }
    }
    public void pause(){
        // Toggles only when player.getPlayWhenReady() is true, so calling pause twice is harmless. play mirrors
        // this.
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            updatePlayButton();
        }
    }

    public void play(){
        if (player != null && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            updatePlayButton();
        }
    }
    /**
     * Set through setNextEnabled; every place that can make the next button visible checks it.
     */
    private boolean nextEnabled = false;
    /**
     * With nextEnabled true, the button is shown and enabled only for the tvshow content type; for
     * any other type its visibility is left as it is.
     */
    public void updateNextButton() {
        if (nextEnabled == false) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        else if(contentType != null && contentType.equalsIgnoreCase(Type.tvshow.toString())){
            if(itemIndex > 0) {
            }
            updateButtonState(true, nextButton);
        }
    }

    /**
     * Only STATE_READY brings the play button back; every listed state except buffering clears the
     * spinner.
     */
    private void updateForState(int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                showLoading();
                break;
            case ExoPlayer.STATE_ENDED:
                loadingView.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_IDLE:
                loadingView.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_READY:
                loadingView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(nextEnabled == false ? View.INVISIBLE : View.VISIBLE);
                prevButton.setVisibility(View.INVISIBLE);
                break;
            case 5:
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    public void hideLoading() {
        Logger.log("Controller", "player state hide loading bar");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads duration, position and buffered position up front, using 0 for each when there is no
     * player. Visible controls get both time labels and both seek bar layers, while hidden
     * controls only feed positionListener.
     */
    private void updateProgress() {
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
        if (!isShowing()) {
            if (positionListener == null) {
                handler.removeCallbacks(updateProgressAction);
            } else {
                positionListener.onPositionChanged(positionToProgress(position));
                // A null player yields state 1, which never reschedules, so player.getPlayWhenReady() below is
                // only reached with a player.
                int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
                if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
                    long delayMs;
                    if (player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
                        // Aims the next tick just past the next whole second. Example: position
                        // 12,300 gives 700 ms; 12,850 gives 150, under 200, so 1150 ms, and the
                        // tick lands at 14,000.
                        delayMs = 1000 - (position % 1000);
                        if (delayMs < 200) {
                            delayMs += 1000;
                        }
                    } else {
                        // A paused or buffering player is polled once a second.
                        delayMs = 1000;
                    }
                    handler.postDelayed(updateProgressAction, delayMs);

                }
            }
        } else {
            totalTimeView.setText(formatTime(duration));
            if (!seeking) {
                currentTimeView.setText(formatTime(position));
            }
            if (!seeking) {
                seekBar.setProgress(positionToProgress(position));
            }
            // The buffered layer updates even during a drag.
            seekBar.setSecondaryProgress(positionToProgress(bufferedPosition));
            // Cleared before any repost, so the visible branch keeps a single queued tick.
            handler.removeCallbacks(updateProgressAction);
            int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
            if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
                long delayMs;
                if (player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
                    delayMs = 1000 - (position % 1000);
                    if (delayMs < 200) {
                        delayMs += 1000;
                    }
                } else {
                    delayMs = 1000;
                }
                handler.postDelayed(updateProgressAction, delayMs);
            }
        }
    }

    /**
     * Disabled buttons fade to 30% alpha on API 11 and up and are hidden on older versions; with
     * nextEnabled false the button is hidden whatever isEnabled says.
     */
    private void updateButtonState(boolean isEnabled, View button) {
        button.setEnabled(isEnabled);
        if (!nextEnabled) {
            button.setVisibility(View.INVISIBLE);
        } else if (Util.SDK_INT >= 11) {
            button.setAlpha(isEnabled ? 1f : 0.3f);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only stores the flag; it takes effect at the next visibility update.
     */
    public void setNextEnabled(boolean b) {
        Logger.log("PlayerControlView", "update Next button : " + String.valueOf(b));
        nextEnabled = b;
    }

    /**
     * Rounds to the nearest second and drops the hours field under one hour. Example: 3,725,400 ms
     * gives 3725 s, printed 1:02:05; 65,499 ms gives 65 s, printed 01:05. C.TIME_UNSET prints as
     * zero.
     */
    public String formatTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Unknown or zero duration maps to 0. Example: 30,000 ms of a 120,000 ms duration gives 1000 *
     * 30000 / 120000 = 250.
     */
    private int positionToProgress(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration == 0 ? 0 : (int) ((PLAYER_SEEK_END * position) / duration);
    }

    /**
     * Inverse of positionToProgress: progress 250 with a 120,000 ms duration gives 30,000 ms, and
     * an unknown duration gives 0.
     */
    private long progressToPosition(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : (duration * progress) / PLAYER_SEEK_END;
    }

    private static final int PLAYER_SEEK_END = 1000;
    /**
     * Last seek bar value and its millisecond position, written by onProgressChanged for user
     * drags and for updateProgress's own setProgress calls alike.
     */
    public int progress = 0;
    public long positionMs = 0;

    /**
     * One object serves the buttons, the seek bar and the player, so every event funnels into the
     * controller's shared state.
     */
    private final class ControllerListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ExoPlayer.EventListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels auto-hide for the length of the drag; onStopTrackingTouch re-arms it.
            rootView.removeCallbacks(hideAction);
            seeking = true;
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(seekBar);
            }
            if (extraSeekListener != null) {
                extraSeekListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.log("Controller", "progress changed " + progress + "fromuser " + fromUser);
            // Only user drags rewrite the time label here; for programmatic changes,
            // updateProgress has already set it.
            if (fromUser) {
                currentTimeView.setText(formatTime(progressToPosition(progress)));
            }
            positionMs = progressToPosition(progress);
            PlaybackController.this.progress = progress;
            if (seekListener != null) {
                seekListener.onProgressChanged(seekBar, progress, fromUser);
            }
            if (extraSeekListener != null) {
                extraSeekListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // Seeks to the release point, converted from the 0 to 1000 scale, before the timer is
            // reset and the outside listeners run.
            player.seekTo(progressToPosition(seekBar.getProgress()));
            resetHideTimer();
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(seekBar);
            }
            if (extraSeekListener != null) {
                extraSeekListener.onStopTrackingTouch(seekBar);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.log("Controller", "player state" + playbackState);
            // Stored first so that showWithTimeout and hide see the current state.
            PlaybackController.this.playbackState = playbackState;
            updatePlayButton();
            updateProgress();
            updateForState(playbackState);
        }

        @Override
        public void onPositionDiscontinuity() {
            // A position jump or a timeline change can change the duration, so the next button and
            // the seek bar mapping are refreshed.
            updateNextButton();
            updateProgress();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            updateNextButton();
            updateProgress();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Logger.log("Controller", "player loading state " + isLoading);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onClick(View view) {
            // Next moves the index forward and pauses the current item before indexListener loads
            // the new one; previous steps back without pausing. Play toggles playWhenReady, and
            // the player's state callback then redraws the icon.
            if (nextButton == view) {
                itemIndex++;
                pause();
                updatePlayButton();
                indexListener.onItemSelected(itemIndex);
            } else if (prevButton == view) {
                itemIndex--;
                updatePlayButton();
                indexListener.onItemSelected(itemIndex);
            } else if (playButton == view) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
            updateNextButton();
            // Any click restarts the auto-hide countdown.
            resetHideTimer();
        }
    }
}
