/*
 * Source layout follows the interleave argument; the target is always planar.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:2:0 to 4:4:4 (0 planar, 2 U and V interleaved in the source).
 */
public final class Yuv420To444 extends ChromaResampler
{
    public Yuv420To444(int interleave)
    {
        super(interleave, 0);
    }
}
