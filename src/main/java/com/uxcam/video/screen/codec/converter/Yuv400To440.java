/*
 * Planar on both sides; a chroma-less source leaves every U and V at 128.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:0:0 to 4:4:0 (grey chroma).
 */
public final class Yuv400To440 extends ChromaResampler
{
    public Yuv400To440()
    {
        super(0, 0);
    }
}
