/*
 * Planar in and out; ChromaResampler resamples using both pictures' formats.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:0 to 4:4:4.
 */
public final class Yuv440To444 extends ChromaResampler
{
    public Yuv440To444()
    {
        super(0, 0);
    }
}
