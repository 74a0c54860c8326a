package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:0 to 4:4:4.
 */
public final class Invert extends ChromaResampler
{
    public Invert()
    {
        super(0, 0);
    }
}
