// Stand-in for the ExoPlayer r2 DashMediaSource under its shortened name.
package com.google.android.exoplayer2.source.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.e;
import com.google.android.exoplayer2.upstream.d;

public final class c implements e {

    public c(Uri manifestUri, d.a_2 manifestDataSourceFactory, f.a_2 chunkSourceFactory, Handler eventHandler,
             Object eventListener) {
    }
}
