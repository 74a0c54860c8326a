/*
 * Subclasses only pick the two interleave modes; transform takes every size and sampling step from
 * the Picture geometry and the ChromaFormat shifts of src and dst. Luma is copied whole, so dst's
 * plane 0 must be at least as long as src's. Each target chroma sample of U, then of V, is then
 * computed on its own.
 */
package com.uxcam.video.screen.codec.converter;

import com.uxcam.video.screen.codec.common.model.ChromaFormat;
import com.uxcam.video.screen.codec.common.model.Picture;

/**
 * Copies luma and resamples U and V to the target grid: a target sample is the rounded mean of
 * the source samples it covers, so fewer samples average and more samples repeat. A source with no
 * chroma gives grey 128. An interleave of 0 means U and V in planes 1 and 2; 2 means they
 * alternate in plane 1.
 */
abstract class ChromaResampler implements PlaneOp
{
    private final int srcInterleave;
    private final int dstInterleave;

    ChromaResampler(int srcInterleave, int dstInterleave)
    {
        this.srcInterleave = srcInterleave;
        this.dstInterleave = dstInterleave;
    }

    @Override
    public final void transform(Picture src, Picture dst)
    {
        System.arraycopy(src.data[0], 0, dst.data[0], 0, src.data[0].length);
        ChromaFormat from = src.getColor();
        ChromaFormat to = dst.getColor();
        // Dividing by the interleave gives samples per component per row; the max with 1 keeps
        // planar mode 0 from dividing by zero.
        int sw = src.getPlaneWidth(1) / Math.max(1, srcInterleave);
        int sh = src.getPlaneHeight(1);
        int dw = dst.getPlaneWidth(1) / Math.max(1, dstInterleave);
        int dh = dst.getPlaneHeight(1);
        for (int c = 0; c < 2; c++)
        {
            for (int y = 0; y < dh; y++)
            {
                for (int x = 0; x < dw; x++)
                {
                    int value = 128;
                    if (sw > 0)
                    {
                        // Source span for target column x, through both shifts; e.g. 4:2:0 up to
                        // 4:4:4 with x 3 gives x0 1 and x1 2, so one sample is reused.
                        int x0 = (x << to.compWidth) >> from.compWidth;
                        // The max keeps at least one sample when upsampling; the min keeps the
                        // rounded-up last column inside the row, e.g. width 5 down to compWidth 2
                        // clips x1 for x 1 from 8 to 5.
                        int x1 = Math.min(Math.max(((x + 1) << to.compWidth) >> from.compWidth, x0 + 1), sw);
                        int y0 = (y << to.compHeight) >> from.compHeight;
                        int y1 = Math.min(Math.max(((y + 1) << to.compHeight) >> from.compHeight, y0 + 1), sh);
                        int sum = 0;
                        for (int sy = y0; sy < y1; sy++)
                        {
                            for (int sx = x0; sx < x1; sx++)
                            {
                                sum += src.data[plane(srcInterleave, c)][index(srcInterleave, c, sy * sw + sx)];
                            }
                        }
                        int n = (x1 - x0) * (y1 - y0);
                        // Adding n/2 rounds half up; e.g. samples 10 and 13 give (23 + 1) / 2 =
                        // 12.
                        value = (sum + n / 2) / n;
                    }
                    dst.data[plane(dstInterleave, c)][index(dstInterleave, c, y * dw + x)] = value;
                }
            }
        }
    }

    private static int plane(int interleave, int c)
    {
        return interleave == 0 ? 1 + c : 1;
    }

    private static int index(int interleave, int c, int i)
    {
        // With interleave 2, U of sample i sits at 2i and V at 2i + 1.
        return interleave == 0 ? i : i * interleave + c;
    }
}
