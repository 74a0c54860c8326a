// Stand-in for the ExoPlayer r2 TrackSelection; only its Factory type is used.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
