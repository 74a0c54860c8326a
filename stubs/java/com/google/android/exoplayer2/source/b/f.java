// Stand-in for the ExoPlayer r2 DefaultDashChunkSource under its shortened name; a_2 is its Factory.
package com.google.android.exoplayer2.source.b;

import com.google.android.exoplayer2.upstream.d;

public final class f {

    public static final class a_2 {
        public a_2(d.a_2 dataSourceFactory) {
        }
    }

    private f() {
    }
}
