/*
 * Both sides planar; ChromaResampler does all sampling from the pictures' formats.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:1 to 4:4:4.
 */
public final class Yuv401To444 extends ChromaResampler
{
    public Yuv401To444()
    {
        super(0, 0);
    }
}
