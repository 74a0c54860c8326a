// Stand-in for the ExoPlayer r2 SimpleExoPlayer: renders nothing; its position follows the main-looper clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * States: 1 idle, 2 buffering, 3 ready, 4 ended. prepare goes to buffering and, on the next
 * main-looper turn, to ready. While ready with playWhenReady set the position advances with
 * SystemClock.uptimeMillis, and at DURATION_MS the player ends.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** The length of every stand-in stream, since no stream is read. */
    public static final long DURATION_MS = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private Timeline timeline;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long positionMs;
    private long clockMs;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(false);
            }
            setState(STATE_READY);
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * This and the next two setters drop what they are given here, whereas ExoPlayer's passes
     * decoder events and ID3 metadata to them.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setId3Output(MetadataRenderer.Output output) {
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            clockMs = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, DURATION_MS));
        clockMs = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < DURATION_MS) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(0L);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public long getDuration() {
        // Fixed once prepared here, whereas ExoPlayer's reports the duration of the media.
        return timeline == null ? C.TIME_UNSET : DURATION_MS;
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY) {
            return Math.min(DURATION_MS, positionMs + SystemClock.uptimeMillis() - clockMs);
        }
        return positionMs;
    }

    @Override
    public long getBufferedPosition() {
        // Everything counts as buffered once prepared here, unlike ExoPlayer.
        return timeline == null ? 0 : DURATION_MS;
    }

    @Override
    public int getBufferedPercentage() {
        return timeline == null ? 0 : 100;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition) {
        if (resetPosition) {
            positionMs = 0;
        }
        timeline = new Timeline();
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null);
        }
        handler.removeCallbacks(ready);
        handler.post(ready);
    }

    @Override
    public void release() {
        positionMs = getCurrentPosition();
        handler.removeCallbacks(ready);
        handler.removeCallbacks(end);
        state = STATE_IDLE;
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        clockMs = SystemClock.uptimeMillis();
        this.state = state;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playWhenReady && state == STATE_READY) {
            handler.postDelayed(end, DURATION_MS - positionMs);
        }
    }
}
