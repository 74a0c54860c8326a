// Stand-in for the ExoPlayer r2 TrackSelections (a track selector's current selections); a is their mapped track info.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelections {

    public final MappingTrackSelector.MappedTrackInfo a;

    public TrackSelections(MappingTrackSelector.MappedTrackInfo info) {
        a = info;
    }
}
