// Stand-in for the ExoPlayer r2 DataSource; only its Factory is used. The stand-in player opens no data source.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
