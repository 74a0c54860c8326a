// Stand-in for the ExoPlayer r2 DataSource under its shortened name; a_2 is its Factory. The stand-in player opens no data source.
package com.google.android.exoplayer2.upstream;

public interface d {

    interface a_2 {
    }
}
