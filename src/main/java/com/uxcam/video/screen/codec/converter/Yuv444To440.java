/*
 * Planar both ways; the base class picks source samples from the formats' shifts.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:4 to 4:4:0.
 */
public final class Yuv444To440 extends ChromaResampler
{
    public Yuv444To440()
    {
        super(0, 0);
    }
}
