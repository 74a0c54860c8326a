// Stand-in for the ExoPlayer r2 DefaultSsChunkSource under its shortened name; a_3 is its Factory.
package com.google.android.exoplayer2.source.smoothstreaming;

public final class a_2 {

    public static final class a_3 {
        public a_3(com.google.android.exoplayer2.upstream.d.a_2 dataSourceFactory) {
        }
    }

    private a_2() {
    }
}
