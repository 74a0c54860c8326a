// Stand-in for the ExoPlayer r2 Format with the fields the app reads.
package com.google.android.exoplayer2;

public final class Format {

    public final int bitrate;
    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    public Format(int bitrate, String sampleMimeType, int channelCount, int sampleRate, String language) {
        this.bitrate = bitrate;
        this.sampleMimeType = sampleMimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }
}
