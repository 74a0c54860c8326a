/*
 * Both sides planar; target samples average source blocks chosen by the formats.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:4 to 4:1:0.
 */
public final class Yuv444To410 extends ChromaResampler
{
    public Yuv444To410()
    {
        super(0, 0);
    }
}
