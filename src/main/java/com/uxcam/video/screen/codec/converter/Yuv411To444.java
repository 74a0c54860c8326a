/*
 * Forwards the interleave for the source only; output chroma is always planar.
 */
package com.uxcam.video.screen.codec.converter;

/**
 * 4:1:1 to 4:4:4 (0 planar, 2 U and V interleaved in the source).
 */
public final class Yuv411To444 extends ChromaResampler
{
    public Yuv411To444(int interleave)
    {
        super(interleave, 0);
    }
}
