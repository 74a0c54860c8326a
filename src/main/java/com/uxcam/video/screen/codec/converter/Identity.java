package com.uxcam.video.screen.codec.converter;

/**
 * 4:4:4 to 4:4:0.
 */
public final class Identity extends ChromaResampler
{
    public Identity()
    {
        super(0, 0);
    }
}
