// Stand-in for the ExoPlayer r2 ExtractorMediaSource (progressive streams).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.upstream.d;

public final class ExtractorMediaSource implements e {

    public ExtractorMediaSource(Uri uri, d.a_2 dataSourceFactory, c_2 extractorsFactory, Handler eventHandler,
                                Object eventListener) {
    }
}
