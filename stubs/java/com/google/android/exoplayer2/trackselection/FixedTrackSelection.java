// Stand-in for the ExoPlayer r2 FixedTrackSelection; only its Factory is used.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private FixedTrackSelection() {
    }
}
