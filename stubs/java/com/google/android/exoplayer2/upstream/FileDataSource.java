// Stand-in for the ExoPlayer r2 FileDataSource; only its exception is used.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class FileDataSource {

    public static class FileDataSourceException extends IOException {
    }

    private FileDataSource() {
    }
}
