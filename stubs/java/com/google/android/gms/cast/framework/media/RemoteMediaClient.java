// Stand-in for the Cast RemoteMediaClient: the stand-in device's player, holding the loaded media, its position and its play state.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * While playing, the position advances with SystemClock.uptimeMillis on the main looper. Every
 * stream lasts STREAM_DURATION_MS on the device, whatever duration the sender gives it; at its end
 * playback finishes: the device goes idle with reason finished. Each change is reported to the listeners through onStatusUpdated on a later turn of
 * the main looper, as a device's status arrives after the request that changed it.
 */
public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    /** The length the device finds in every stream, as the ExoPlayer stand-in does. */
    public static final long STREAM_DURATION_MS = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long clockMs;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
        }
    };

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns nothing, where Cast's load, like its play, pause and seek, returns a PendingResult
     * for the request.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        positionMs = playPosition;
        clockMs = SystemClock.uptimeMillis();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        report(true);
        setPlayerState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void play() {
        if (mediaInfo != null) {
            idleReason = MediaStatus.IDLE_REASON_NONE;
            setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public void pause() {
        if (mediaInfo != null) {
            setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    public void seek(long position) {
        positionMs = getStreamDuration() > 0 ? Math.min(position, getStreamDuration()) : position;
        clockMs = SystemClock.uptimeMillis();
        setPlayerState(playerState);
    }

    public long getApproximateStreamPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - clockMs;
        return getStreamDuration() > 0 ? Math.min(position, getStreamDuration()) : position;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : STREAM_DURATION_MS;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null : new MediaStatus(playerState, idleReason);
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    private void setPlayerState(int state) {
        positionMs = getApproximateStreamPosition();
        clockMs = SystemClock.uptimeMillis();
        playerState = state;
        handler.removeCallbacks(finish);
        if (isPlaying() && getStreamDuration() > 0) {
            handler.postDelayed(finish, Math.max(0, getStreamDuration() - positionMs));
        }
        report(false);
    }

    private void report(final boolean metadata) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (metadata) {
                        listener.onMetadataUpdated();
                    } else {
                        listener.onStatusUpdated();
                    }
                }
            }
        });
    }
}
