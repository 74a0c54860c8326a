/*
 * The interleave selects the source layout; the 4:1:0 target is always planar.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:2:0 to 4:1:0 (0 planar, 2 U and V interleaved in the source).
 */
public final class Yuv420To410 extends ChromaResampler
{
    public Yuv420To410(int interleave)
    {
        super(interleave, 0);
    }
}
