/*
 * Translates ExoPlayer playback events into calls on a Conviva PlayerStateManager. The constructor
 * binds the manager and a SimpleExoPlayer. After that, onPlayerStateChanged maps playback states
 * to manager states, and reportBitrate and reportError forward bitrates and error strings. The
 * listener from getSeekBarListener reports seek start and end while the user drags a SeekBar. The
 * report methods catch exceptions and log them at DEBUG instead of throwing, which also covers
 * calls made after cleanup has dropped the manager.
 */
package com.evberen.yuppflix.tracking;

import android.util.Log;
import android.widget.SeekBar;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class ConvivaExoPlayerAnalytics {

    private static final String tag = ConvivaExoPlayerAnalytics.class.getSimpleName();
    /**
     * Stays null when the constructor gets a null argument, and cleanup sets it to null again; the
     * seek listener checks it, while the report methods rely on their catch blocks instead.
     */
    private PlayerStateManager stateManager = null;
    private SimpleExoPlayer player = null;
    /**
     * True once setDuration has been sent, which keeps the duration report to the first
     * ready-and-playing event.
     */
    private boolean resumeSeeked = false;

    boolean hasPlayed = false;

    private boolean seeking = false;

    /**
     * Only drag start and drag stop are reported; progress changes during the drag are ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            System.out.println("onStartTrackingTouch");
            seeking = true;
            if (stateManager != null) {
                try {
                    // Passes the player's position (ms) as it stands when the drag begins.
                    stateManager.setPlayerSeekStart((int) player.getCurrentPosition());
                } catch (ConvivaException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("onStopTrackingTouch");
            // The flag is cleared before the try, so it is reset even if setPlayerSeekEnd throws.
            seeking = false;
            if (stateManager != null) {
                try {
                    // No end position is passed; the manager only has the start position given in
                    // onStartTrackingTouch.
                    stateManager.setPlayerSeekEnd();
                } catch (ConvivaException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Null arguments are logged, not thrown, and leave the instance with no manager and no player.
     * A player that is not a SimpleExoPlayer fails the cast with ClassCastException.
     */
    public ConvivaExoPlayerAnalytics(PlayerStateManager stateManager, Object player) throws Exception {

        if (stateManager == null) {
            log("ExoPlayerAnalyticsInterface(): Null playerStateManager argument", SystemSettings.LogLevel.ERROR);
        } else if (player == null) {
            log("ExoPlayerAnalyticsInterface(): Null Player argument", SystemSettings.LogLevel.ERROR);
        } else {
            this.player = (SimpleExoPlayer) player;
            this.stateManager = stateManager;
            // Fixed player version and type strings go to the manager once, at construction; a
            // ConvivaException here propagates out of the constructor.
            this.stateManager.setPlayerVersion("2.0.2");
            this.stateManager.setPlayerType("ExoPlayer");
        }
    }


    /**
     * Maps a Conviva log level onto the matching android.util.Log call, always under one literal
     * tag rather than the tag field; a level with no case is dropped.
     */
    public void log(String log, SystemSettings.LogLevel logLevelHigh) {

        switch (logLevelHigh) {

            case DEBUG:
                Log.d("ExoPlayerAnalyticsInterface", log);
                break;

            case INFO:
                Log.i("ExoPlayerAnalyticsInterface", log);
                break;

            case WARNING:
                Log.w("ExoPlayerAnalyticsInterface", log);
                break;

            case ERROR:
                Log.e("ExoPlayerAnalyticsInterface", log);
                break;

            default:
                break;
        }
    }

    public void reportBitrate(int bitRate) {
        try {
            // The value goes through unchanged as kilobits per second; a null manager raises an
            // exception that is caught and logged at DEBUG.
            stateManager.setBitrateKbps(bitRate);
        } catch (Exception e) {
            log(e.toString(), SystemSettings.LogLevel.DEBUG);
        }
    }


    public void reportError(String error) {
        try {
            // Matching ignores case. The two audio-track messages are sent as warnings, and any
            // string not listed falls to the last branch and is sent as FATAL.
            if (error.equalsIgnoreCase("Audio Track Initialization Error") || error.equalsIgnoreCase("Audio Track Write Error")) {
                stateManager.sendError(error, Client.ErrorSeverity.WARNING);
            } else if (error.equalsIgnoreCase("Player Error") || (error.equalsIgnoreCase("Render Initialization Error") || error.equalsIgnoreCase("Load Error"))) {
                // These three messages also mark playback STOPPED before the fatal error is sent,
                // so the manager sees the stop first.
                stateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                stateManager.sendError(error, Client.ErrorSeverity.FATAL);
            } else {
                stateManager.sendError(error, Client.ErrorSeverity.FATAL);
            }
        } catch (Exception e) {
            log(e.toString(), SystemSettings.LogLevel.DEBUG);
        }
    }

    /**
     * Resetting resumeSeeked lets the next session's first ready-and-playing event make the
     * one-off setDuration call again.
     */
    public void cleanup() {
        log("ExoPlayerAnalyticsInterface.Cleanup()", SystemSettings.LogLevel.DEBUG);
        stateManager = null;
        resumeSeeked = false;

        if (player != null) {
            stateManager = null;
        }
    }

    // 4, ended
    // 3, ready
    // 2, buffering
    // 1, idle

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            // STATE_IDLE and unknown values reach default and report nothing.
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    stateManager.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
                    break;
                case ExoPlayer.STATE_READY:
                    // A ready player counts as PLAYING only when playWhenReady is set; otherwise
                    // it is reported as PAUSED.
                    if (playWhenReady) {
                        Log.e("Play state", "play state" + playbackState);
                        if (!hasPlayed) {
                            hasPlayed = true;
                        }

                        stateManager.setPlayerState(PlayerStateManager.PlayerState.PLAYING);
                        if (!resumeSeeked) {
                            // The cast binds before the division, so the millisecond duration
                            // becomes whole seconds: 125,900 ms gives 125.
                            stateManager.setDuration((int) player.getDuration() / 1000);
                            resumeSeeked = true;
                        }
                    } else {
                        Log.e("Play state", "play state pause" + playbackState);
                        stateManager.setPlayerState(PlayerStateManager.PlayerState.PAUSED);
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    stateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Every exception ends here, including the one raised once cleanup has cleared the
            // manager, and it is logged with a fixed message that carries no detail.
            log("Player state exception", SystemSettings.LogLevel.DEBUG);
        }
    }

    /**
     * Returns the single listener created with the instance, so attaching it to two SeekBars
     * shares one drag state.
     */
    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return seekBarListener;
    }
}
