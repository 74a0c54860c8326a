package com.uxcam.video.screen.codec.converter;

/**
 * 4:1:1 to 4:4:4 (0 planar, 2 U and V interleaved in the source).
 */
public final class Horizontal extends ChromaResampler
{
    public Horizontal(int interleave)
    {
        super(interleave, 0);
    }
}
