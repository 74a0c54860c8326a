// Stand-in for the ExoPlayer r2 HlsMediaSource under its shortened name.
package com.google.android.exoplayer2.source.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.e;
import com.google.android.exoplayer2.upstream.d;

public final class f implements e {

    public f(Uri manifestUri, d.a_2 dataSourceFactory, Handler eventHandler, Object eventListener) {
    }
}
