// Stand-in for the ExoPlayer r2 ExoPlaybackException: a source or a renderer error.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Returns the cause whatever the type is here, whereas ExoPlayer's first checks that the type
     * is source.
     */
    public Exception getSourceException() {
        return (Exception) getCause();
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
