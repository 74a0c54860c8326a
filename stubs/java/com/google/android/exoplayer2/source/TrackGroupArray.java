// Stand-in for the ExoPlayer r2 TrackGroupArray with its shortened members: a = length, a(i) = get.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int a;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        a = trackGroups.length;
    }

    public TrackGroup a(int index) {
        return trackGroups[index];
    }
}
