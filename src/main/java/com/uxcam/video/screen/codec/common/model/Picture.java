/*
 * Holds one frame's samples in three flat arrays whose sizes the constructor takes from
 * getPlaneWidth and getPlaneHeight, so each plane's length is always its width times its height.
 */
package com.uxcam.video.screen.codec.common.model;

/**
 * A frame as three planes of 8-bit samples (Y, U, V), row by row. Planes the format lacks are
 * empty; interleaved formats keep U and V alternating in plane 1.
 */
public final class Picture
{
    public final int[][] data = new int[3][];
    private final int width;
    private final int height;
    private final ChromaFormat color;

    public Picture(int width, int height, ChromaFormat color)
    {
        this.width = width;
        this.height = height;
        this.color = color;
        for (int i = 0; i < 3; i++)
        {
            data[i] = new int[getPlaneWidth(i) * getPlaneHeight(i)];
        }
    }

    public ChromaFormat getColor()
    {
        return color;
    }

    public int getPlaneWidth(int plane)
    {
        if (plane == 0)
        {
            return width;
        }
        // Planes past chromaPlanes are empty: with 0 chroma planes, planes 1 and 2 get width 0;
        // with 1, only plane 2 does.
        if (plane > color.chromaPlanes)
        {
            return 0;
        }
        // Rounds up, so a last odd column still has its chroma sample
        int w = (width + (1 << color.compWidth) - 1) >> color.compWidth;
        // Interleaved U and V double the row; e.g. width 5 with compWidth 1 gives w 3 and a plane
        // width of 6.
        return color.chromaPlanes == 1 ? 2 * w : w;
    }

    public int getPlaneHeight(int plane)
    {
        if (plane == 0)
        {
            return height;
        }
        return plane > color.chromaPlanes ? 0 : (height + (1 << color.compHeight) - 1) >> color.compHeight;
    }
}
