/*
 * The source is read planar; the interleave argument decides how the target is written.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:4 to 4:2:0 (0 planar, 2 U and V interleaved in the target).
 */
public final class Yuv444To420 extends ChromaResampler
{
    public Yuv444To420(int interleave)
    {
        super(0, interleave);
    }
}
