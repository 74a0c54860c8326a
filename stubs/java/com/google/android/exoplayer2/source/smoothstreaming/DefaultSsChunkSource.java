// Stand-in for the ExoPlayer r2 DefaultSsChunkSource; only its Factory is used.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultSsChunkSource() {
    }
}
