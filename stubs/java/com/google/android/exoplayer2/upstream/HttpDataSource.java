// Stand-in for the ExoPlayer r2 HttpDataSource, with its Factory; its exceptions are the ones the app tells apart.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }

    class HttpDataSourceException extends IOException {
    }

    class InvalidResponseCodeException extends HttpDataSourceException {
    }
}
