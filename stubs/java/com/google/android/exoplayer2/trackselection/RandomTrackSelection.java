// Stand-in for the ExoPlayer r2 RandomTrackSelection; only its Factory is used.
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private RandomTrackSelection() {
    }
}
