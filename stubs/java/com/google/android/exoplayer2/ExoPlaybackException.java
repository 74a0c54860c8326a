// Stand-in for the ExoPlayer r2 ExoPlaybackException: type 0 = source error, 1 = renderer error.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    public Exception getSourceException() {
        return (Exception) getCause();
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
