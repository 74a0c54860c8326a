// Stand-in for the ExoPlayer r2 HttpDataSource: a_2 is its Factory; its exceptions are the ones the app tells apart.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends d {

    interface a_2 extends d.a_2 {
    }

    class HttpDataSourceException extends IOException {
    }

    class InvalidResponseCodeException extends HttpDataSourceException {
    }
}
