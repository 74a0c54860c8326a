/*
 * Planar in and out; the base class derives the sampling from both formats.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:1 to 4:4:0.
 */
public final class Yuv401To440 extends ChromaResampler
{
    public Yuv401To440()
    {
        super(0, 0);
    }
}
