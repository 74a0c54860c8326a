// Stand-in for the ExoPlayer r2 MetadataRenderer under its shortened name; a_2 is its Output, which the stand-in player sends nothing.
package com.google.android.exoplayer2.metadata;

public final class b {

    public interface a_2 {
    }

    private b() {
    }
}
