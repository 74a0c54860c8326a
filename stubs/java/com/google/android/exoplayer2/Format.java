// Stand-in for the ExoPlayer r2 Format with its shortened fields: b bitrate, e sampleMimeType, p channelCount, q sampleRate, w language.
package com.google.android.exoplayer2;

public final class Format {

    public final int b;
    public final String e;
    public final int p;
    public final int q;
    public final String w;

    public Format(int bitrate, String sampleMimeType, int channelCount, int sampleRate, String language) {
        b = bitrate;
        e = sampleMimeType;
        p = channelCount;
        q = sampleRate;
        w = language;
    }
}
