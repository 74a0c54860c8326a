package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:0 to 4:4:0 (grey chroma).
 */
public final class Gradient extends ChromaResampler
{
    public Gradient()
    {
        super(0, 0);
    }
}
