// Stand-in for the ExoPlayer r2 PlaybackControlView; only its VisibilityListener is used.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlaybackControlView() {
    }
}
