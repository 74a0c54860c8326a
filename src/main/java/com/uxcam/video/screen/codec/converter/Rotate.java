package com.uxcam.video.screen.codec.converter;

/**
 * 4:1:0 to 4:4:4.
 */
public final class Rotate extends ChromaResampler
{
    public Rotate()
    {
        super(0, 0);
    }
}
