/*
 * Fixed planar layout for source and target; the resampling lives in ChromaResampler.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:1:0 to 4:4:0.
 */
public final class Yuv410To440 extends ChromaResampler
{
    public Yuv410To440()
    {
        super(0, 0);
    }
}
