// Stand-in for the ExoPlayer r2 UnsupportedDrmException: reason 1 = unsupported scheme.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
