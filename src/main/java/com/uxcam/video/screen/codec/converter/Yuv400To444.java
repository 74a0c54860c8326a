/*
 * Uses planar layout on both sides; the source has no chroma samples.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:0 to 4:4:4 (grey chroma).
 */
public final class Yuv400To444 extends ChromaResampler
{
    public Yuv400To444()
    {
        super(0, 0);
    }
}
