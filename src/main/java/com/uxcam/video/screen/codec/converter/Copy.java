package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:4 to 4:1:0.
 */
public final class Copy extends ChromaResampler
{
    public Copy()
    {
        super(0, 0);
    }
}
