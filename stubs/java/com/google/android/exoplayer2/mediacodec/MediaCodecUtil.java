// Stand-in for the ExoPlayer r2 MediaCodecUtil; only its DecoderQueryException is used.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }

    private MediaCodecUtil() {
    }
}
