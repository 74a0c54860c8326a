package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:1 to 4:4:4.
 */
public final class Sharpen extends ChromaResampler
{
    public Sharpen()
    {
        super(0, 0);
    }
}
