/*
 * Only fixes planar layout both ways; transform in ChromaResampler does the rest.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:1:0 to 4:4:4.
 */
public final class Yuv410To444 extends ChromaResampler
{
    public Yuv410To444()
    {
        super(0, 0);
    }
}
