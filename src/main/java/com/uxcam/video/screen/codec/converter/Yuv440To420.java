/*
 * The interleave argument sets the target layout; the source is read planar.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:0 to 4:2:0 (0 planar, 2 U and V interleaved in the target).
 */
public final class Yuv440To420 extends ChromaResampler
{
    public Yuv440To420(int interleave)
    {
        super(0, interleave);
    }
}
