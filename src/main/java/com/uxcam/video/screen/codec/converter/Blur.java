package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:1 to 4:4:0.
 */
public final class Blur extends ChromaResampler
{
    public Blur()
    {
        super(0, 0);
    }
}
