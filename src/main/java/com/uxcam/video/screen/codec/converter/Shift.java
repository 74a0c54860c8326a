package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:4 to 4:2:0 (0 planar, 2 U and V interleaved in the target).
 */
public final class Shift extends ChromaResampler
{
    public Shift(int interleave)
    {
        super(0, interleave);
    }
}
