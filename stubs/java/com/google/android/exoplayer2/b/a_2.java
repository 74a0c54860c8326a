// Stand-in for the ExoPlayer r2 AdaptiveVideoTrackSelection under its shortened name; a_3 is its Factory.
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.h;

public final class a_2 {

    public static final class a_3 implements TrackSelection.Factory {
        public a_3(h bandwidthMeter) {
        }
    }

    private a_2() {
    }
}
