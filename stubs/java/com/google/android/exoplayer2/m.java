// Stand-in for the ExoPlayer r2 SimpleExoPlayer under its shortened name: renders nothing; its position follows the main-looper clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * States: 1 idle, 2 buffering, 3 ready, 4 ended. prepare goes to buffering and, on the next
 * main-looper turn, to ready. While ready with playWhenReady set the position advances with
 * SystemClock.uptimeMillis, and at DURATION_MS the player ends.
 */
public class m implements d_2 {

    /** The length of every stand-in stream, since no stream is read. */
    public static final long DURATION_MS = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<a_2> listeners = new CopyOnWriteArraySet<>();
    private n timeline;
    private boolean playWhenReady;
    private int state = 1;
    private long positionMs;
    private long clockMs;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            for (a_2 listener : listeners) {
                listener.a(false);
            }
            setState(3);
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            setState(4);
        }
    };

    m() {
    }

    @Override
    public void a(a_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    public void a(com.google.android.exoplayer2.audio.c listener) {
    }

    public void a(com.google.android.exoplayer2.d.e listener) {
    }

    public void a(com.google.android.exoplayer2.metadata.b.a_2 output) {
    }

    @Override
    public boolean b() {
        return playWhenReady;
    }

    @Override
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = h();
            clockMs = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            for (a_2 listener : listeners) {
                listener.a(playWhenReady, state);
            }
        }
    }

    @Override
    public int a() {
        return state;
    }

    @Override
    public void a(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, DURATION_MS));
        clockMs = SystemClock.uptimeMillis();
        if (state == 4 && this.positionMs < DURATION_MS) {
            setState(3);
        } else {
            scheduleEnd();
        }
        for (a_2 listener : listeners) {
            listener.a();
        }
    }

    @Override
    public void a(int windowIndex) {
        a(0L);
    }

    @Override
    public void a(int windowIndex, long positionMs) {
        a(positionMs);
    }

    @Override
    public long g() {
        return timeline == null ? -9223372036854775807L : DURATION_MS;
    }

    @Override
    public long h() {
        if (playWhenReady && state == 3) {
            return Math.min(DURATION_MS, positionMs + SystemClock.uptimeMillis() - clockMs);
        }
        return positionMs;
    }

    @Override
    public long i() {
        return timeline == null ? 0 : DURATION_MS;
    }

    @Override
    public int j() {
        return timeline == null ? 0 : 100;
    }

    @Override
    public n e() {
        return timeline;
    }

    @Override
    public int f() {
        return 0;
    }

    @Override
    public void a(com.google.android.exoplayer2.source.e mediaSource, boolean resetPosition) {
        if (resetPosition) {
            positionMs = 0;
        }
        timeline = new n();
        for (a_2 listener : listeners) {
            listener.a(true);
        }
        setState(2);
        for (a_2 listener : listeners) {
            listener.a(timeline, null);
        }
        handler.removeCallbacks(ready);
        handler.post(ready);
    }

    @Override
    public void d() {
        positionMs = h();
        handler.removeCallbacks(ready);
        handler.removeCallbacks(end);
        state = 1;
    }

    private void setState(int state) {
        positionMs = h();
        clockMs = SystemClock.uptimeMillis();
        this.state = state;
        scheduleEnd();
        for (a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playWhenReady && state == 3) {
            handler.postDelayed(end, DURATION_MS - positionMs);
        }
    }
}
