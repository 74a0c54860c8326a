// Stand-in for the ExoPlayer r2 TrackGroup with its shortened members: a = length, a(i) = getFormat.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    public final int a;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        a = formats.length;
    }

    public Format a(int index) {
        return formats[index];
    }
}
