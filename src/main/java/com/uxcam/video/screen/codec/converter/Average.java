package com.uxcam.video.screen.codec.converter;

/**
 * 4:2:0 to 4:4:4 (0 planar, 2 U and V interleaved in the source).
 */
public final class Average extends ChromaResampler
{
    public Average(int interleave)
    {
        super(interleave, 0);
    }
}
