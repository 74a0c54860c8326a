package com.uxcam.video.screen.codec.converter;

/**
 * 4:1:0 to 4:4:0.
 */
public final class Flip extends ChromaResampler
{
    public Flip()
    {
        super(0, 0);
    }
}
