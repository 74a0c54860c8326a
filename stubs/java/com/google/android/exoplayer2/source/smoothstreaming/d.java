// Stand-in for the ExoPlayer r2 SsMediaSource under its shortened name.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.e;

public final class d implements e {

    public d(Uri manifestUri, com.google.android.exoplayer2.upstream.d.a_2 manifestDataSourceFactory,
             a_2.a_3 chunkSourceFactory, Handler eventHandler, Object eventListener) {
    }
}
