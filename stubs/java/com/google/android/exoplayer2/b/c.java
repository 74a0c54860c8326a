// Stand-in for the ExoPlayer r2 DefaultTrackSelector under its shortened name.
package com.google.android.exoplayer2.b;

import android.os.Handler;

import com.google.android.exoplayer2.trackselection.TrackSelection;

public class c extends e {

    public c(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
