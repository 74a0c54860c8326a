/*
 * The first two numbers are shifts applied to the luma size to get the chroma plane size. For a
 * 640x480 picture, YUV420P gives 320x240 chroma planes and YUV410 gives 160x240.
 */
package com.uxcam.video.screen.codec.common.model;

/**
 * Chroma subsampling: log2 of the luma samples per chroma sample across and down, and the number
 * of chroma planes (2 planar U and V, 1 with U and V interleaved in plane 1, 0 monochrome).
 * YUV401 is the vertical counterpart of 4:1:1 (chroma on every fourth row).
 */
public enum ChromaFormat
{
    YUV444(0, 0, 2),
    YUV440(0, 1, 2),
    YUV420P(1, 1, 2),
    YUV420I(1, 1, 1),
    YUV411P(2, 0, 2),
    YUV411I(2, 0, 1),
    YUV410(2, 1, 2),
    YUV401(0, 2, 2),
    /**
     * YUV400 and MONOCHROME carry identical values, so the numbers alone cannot tell them apart.
     */
    YUV400(0, 0, 0),
    MONOCHROME(0, 0, 0);

    public final int compWidth;
    public final int compHeight;
    public final int chromaPlanes;

    ChromaFormat(int compWidth, int compHeight, int chromaPlanes)
    {
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        this.chromaPlanes = chromaPlanes;
    }
}
