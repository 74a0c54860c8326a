// Stand-in for the ExoPlayer r2 TrackSelections (a track selector's current selections); info is their mapped track info.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelections {

    public final MappingTrackSelector.MappedTrackInfo info;

    public TrackSelections(MappingTrackSelector.MappedTrackInfo info) {
        this.info = info;
    }
}
