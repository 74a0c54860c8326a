package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:0 to 4:4:4 (grey chroma).
 */
public final class Threshold extends ChromaResampler
{
    public Threshold()
    {
        super(0, 0);
    }
}
