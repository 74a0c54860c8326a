// Stand-in for the ExoPlayer r2 PlaybackControlView; only its VisibilityListener (a = onVisibilityChange) is used.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    public interface VisibilityListener {
        void a(int visibility);
    }

    private PlaybackControlView() {
    }
}
