// Stand-in for the ExoPlayer r2 MappingTrackSelector under its shortened name: one video renderer with three stand-in bitrates; a_2 is its MappedTrackInfo.
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelections;

public class e extends MappingTrackSelector {

    public static final class a_2 extends MappingTrackSelector.MappedTrackInfo {
        a_2(TrackGroupArray... trackGroups) {
            super(trackGroups);
        }
    }

    private final TrackSelections selections = new TrackSelections(new a_2(new TrackGroupArray(new TrackGroup(
            new Format(800000, "video/avc", -1, -1, null),
            new Format(1500000, "video/avc", -1, -1, null),
            new Format(3000000, "video/avc", -1, -1, null)))));

    /**
     * addListener. The stand-in selects nothing by itself, so it has no event to send.
     */
    public void a(Object eventListener) {
    }

    /**
     * getCurrentSelections.
     */
    public TrackSelections a() {
        return selections;
    }
}
