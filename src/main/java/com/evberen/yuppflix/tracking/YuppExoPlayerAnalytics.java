/*
 * Feeds ExoPlayer playback events into an analytics StateMachine. The constructor binds the
 * machine and a SimpleExoPlayer. onPlayerStateChanged turns ExoPlayer states into machine states,
 * using flags for first play and buffering so that BUFFEREND, PLAYING, RESUMED and
 * CONTINUE_PLAYING go out in order, and it reports the video length once. The SeekBar listener
 * pushes the player's position on progress changes, and records start and end positions around a
 * drag before sending SEEK. Exceptions from the machine are caught and passed to onError.
 */
package com.evberen.yuppflix.tracking;

import android.util.Log;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.base.common.Logger;

public class YuppExoPlayerAnalytics {

    private static final String tag = YuppExoPlayerAnalytics.class.getSimpleName();
    private StateMachine stateMachine = null;
    private SimpleExoPlayer player = null;
    /**
     * Set once setVideoLength has been sent; until then every state change also pushes the current
     * position. cleanup resets it.
     */
    private boolean durationReported = false;

    /**
     * Tells the first PLAYING apart from later RESUMED states; cleanup leaves it as it is.
     */
    boolean playStarted = false;
    /**
     * Set on STATE_BUFFERING and cleared on the next ready state, whether playing or paused, which
     * is when BUFFEREND is sent.
     */
    boolean buffering = false;

    /**
     * True between drag start and drag stop; it lets onProgressChanged accept user-made progress
     * only during a drag.
     */
    private boolean seeking = false;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            System.out.println("onProgressChanged" + progress);
            Logger.log(tag, "onProgressChanged : fromuser: " + String.valueOf(fromUser));
            // Skips user changes made outside a drag. Programmatic updates and changes during a
            // drag push the player's own position, not the progress argument.
            if (fromUser && !seeking){
                return;
            }
                if (stateMachine != null)
                    {
                        Logger.log(tag, "onProgressChanged : curr dur : " + getCurrentPosition());
                        stateMachine.setPosition(getCurrentPosition());
                    }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            System.out.println("onStartTrackingTouch");
            seeking = true;
            if (stateMachine != null) {

                Logger.log(tag, "onStartTrackingTouch : start dur : " + getCurrentPosition());
                stateMachine.setPosition(getCurrentPosition());
                // Both the current position and the start position are set to where the player is
                // when the drag begins.
                stateMachine.setStartPosition(getCurrentPosition());

            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("onStopTrackingTouch");
            seeking = false;
            if (stateMachine != null) {

                Logger.log(tag, "onStopTrackingTouch : end dur : " + getCurrentPosition());
                // The end position is recorded before SEEK is sent, so the machine holds both ends
                // when it handles the seek.
                stateMachine.setEndPosition(getCurrentPosition());
                stateMachine.setState(StateMachine.PlayerState.SEEK);
            }
        }
    };

    /**
     * Null arguments return early and leave both fields null; a player that is not a
     * SimpleExoPlayer fails the cast with ClassCastException.
     */
    public YuppExoPlayerAnalytics(StateMachine stateMachine, Object player) {
        if (stateMachine == null) {
            return;
        } else if (player == null) {
            return;
        } else {
            this.player = (SimpleExoPlayer) player;
            this.stateMachine = stateMachine;
        }
    }

    public void onError(String log) {

    }

    public void reportBitrate(int bitRate) {
        try {
            // Exceptions are caught and handed to onError, including the one a null machine
            // raises.
            stateMachine.updateBitRate(bitRate);
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    public void reportError(String error) {
        try {
            // Matching ignores case, and every message goes through sendMessage; the three
            // player-level errors also set STOPPED first.
            if (error.equalsIgnoreCase("Audio Track Initialization Error") || error.equalsIgnoreCase("Audio Track Write Error")) {
                stateMachine.sendMessage(error);
            } else if (error.equalsIgnoreCase("Player Error") || (error.equalsIgnoreCase("Render Initialization Error") || error.equalsIgnoreCase("Load Error"))) {
                stateMachine.setState(StateMachine.PlayerState.STOPPED);
                stateMachine.sendMessage(error);
            } else {
                stateMachine.sendMessage(error);
            }
        } catch (Exception e) {
            onError(e.toString());
        }
    }

    public void cleanup() {
        onError("PlayerAnalyticsInterface.Cleanup()");
        stateMachine = null;
        // Resetting durationReported lets the next ready-and-playing event send the video length
        // again, and restarts the per-event position pushes.
        durationReported = false;

        if (player != null) {
            stateMachine = null;
        }
    }

    // 4, ended
    // 3, ready
    // 2, buffering
    // 1, idle

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            Log.e("Play state", "play state" + playbackState);
            // Until the video length is reported, each state change first pushes the current
            // position.
            if (stateMachine !=null && !durationReported){
                stateMachine.setPosition(getCurrentPosition());
            }
            switch (playbackState) {

                case ExoPlayer.STATE_BUFFERING:
                    buffering = true;
                    stateMachine.setState(StateMachine.PlayerState.BUFFERSTART);
                    break;

                case ExoPlayer.STATE_READY:
                    if (playWhenReady) {
                        // Leaving a buffer while playing sends BUFFEREND. If play had already
                        // started, this is a rebuffer, so only CONTINUE_PLAYING follows and
                        // RESUMED is skipped.
                        if (buffering) {
                            buffering = false;
                            stateMachine.setState(StateMachine.PlayerState.BUFFEREND);
                            if (playStarted == true) { // to handle  at the time of resume
                                stateMachine.setState(StateMachine.PlayerState.CONTINUE_PLAYING);
                                break;
                            }
                        }
                        // Trace: the first ready state after initial buffering sends BUFFEREND,
                        // PLAYING, the video length, then CONTINUE_PLAYING. A later play after a
                        // pause, with no buffering, sends RESUMED then CONTINUE_PLAYING.
                        if (!playStarted) {
                            stateMachine.setState(StateMachine.PlayerState.PLAYING);
                            playStarted = true;
                        } else {
                            stateMachine.setState(StateMachine.PlayerState.RESUMED);
                        }
                        if (!durationReported) {
                            // Sent as getDuration returns it, in milliseconds.
                            stateMachine.setVideoLength(player.getDuration());
                            durationReported = true;
                        }

                        stateMachine.setState(StateMachine.PlayerState.CONTINUE_PLAYING);
                    } else {
                        Log.e("Play state", "play state pause" + playbackState);
                        // When a buffer ends with playback not requested, PAUSED is sent before
                        // BUFFEREND.
                        stateMachine.setState(StateMachine.PlayerState.PAUSED);

                        if (buffering) {
                            buffering = false;
                            stateMachine.setState(StateMachine.PlayerState.BUFFEREND);
                        }
                    }
                    break;

                case ExoPlayer.STATE_IDLE:
                    // STATE_IDLE is reported as LOAD.
                    stateMachine.setState(StateMachine.PlayerState.LOAD);
                    break;

                case ExoPlayer.STATE_ENDED:

                    stateMachine.setState(StateMachine.PlayerState.STOPPED);

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Passes a fixed message; the exception itself is not passed on.
            onError("Player state exception");
        }
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return seekBarListener;
    }

    /**
     * Returns 0 when no player was given, so the listener and updatePosition still run on an
     * unbound instance.
     */
    public long getCurrentPosition() {
        return player != null? player.getCurrentPosition() : 0;
    }

    /**
     * Logs the position whether or not a machine is bound, but pushes it only when one is.
     */
    public void updatePosition(){
        Logger.log(tag, "onProgressChanged : Set curr dur : " + getCurrentPosition());

        if (stateMachine !=null) {
            stateMachine.setPosition(getCurrentPosition());
        }
    }
}
