/*
 * The interleave argument describes the source; the target always gets separate planes.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:2:0 to 4:4:0 (0 planar, 2 U and V interleaved in the source); with 0 also 4:0:1 to 4:1:0.
 */
public final class Yuv420To440 extends ChromaResampler
{
    public Yuv420To440(int interleave)
    {
        super(interleave, 0);
    }
}
