// Stand-in for the ExoPlayer r2 SsMediaSource.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {

    /**
     * Arguments are ignored here, and no manifest is fetched.
     */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
    }
}
