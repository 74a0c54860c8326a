// Stand-in for the ExoPlayer r2 HttpMediaDrmCallback under its shortened name; the stand-in requests no licence.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

public final class g {

    public g(String defaultUrl, HttpDataSource.a_2 dataSourceFactory, Map<String, String> keyRequestProperties) {
    }
}
