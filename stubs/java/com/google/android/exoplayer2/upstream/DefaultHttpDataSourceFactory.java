// Stand-in for the ExoPlayer r2 DefaultHttpDataSourceFactory, the HTTP data source factory the app builds; the stand-in player opens no data source.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    /**
     * Both arguments are ignored here.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
