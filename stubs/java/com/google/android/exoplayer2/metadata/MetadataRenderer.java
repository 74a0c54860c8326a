// Stand-in for the ExoPlayer r2 MetadataRenderer; Output is its output, which the stand-in player sends nothing.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {
    }

    private MetadataRenderer() {
    }
}
