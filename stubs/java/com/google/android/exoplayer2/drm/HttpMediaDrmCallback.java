// Stand-in for the ExoPlayer r2 HttpMediaDrmCallback; the stand-in requests no licence.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

public final class HttpMediaDrmCallback {

    /**
     * All three arguments are ignored here.
     */
    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory, Map<String, String> keyRequestProperties) {
    }
}
