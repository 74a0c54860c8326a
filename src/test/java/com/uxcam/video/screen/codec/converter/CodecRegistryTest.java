/*
 * Converts small hand-filled Pictures between chroma formats using the transform that
 * CodecRegistry.find returns for each pair, then checks every plane. convert builds the
 * destination at the source's luma size, in the target format. A null from find means no
 * conversion is registered for that pair.
 */
package com.uxcam.video.screen.codec.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.uxcam.video.screen.codec.common.model.ChromaFormat;
import com.uxcam.video.screen.codec.common.model.Picture;
import org.junit.Test;

public class CodecRegistryTest
{
    private static Picture convert(Picture src, ChromaFormat to)
    {
        Picture dst = new Picture(src.getPlaneWidth(0), src.getPlaneHeight(0), to);
        CodecRegistry.find(src.getColor(), to).transform(src, dst);
        return dst;
    }

    @Test
    public void converts420To444()
    {
        Picture src = new Picture(4, 2, ChromaFormat.YUV420P);
        src.data[0] = new int[] {1, 2, 3, 4, 5, 6, 7, 8};
        // A 4x2 picture in 4:2:0 has one 2x1 chroma row, so each chroma sample covers a 2x2 block.
        src.data[1] = new int[] {10, 20};
        src.data[2] = new int[] {30, 40};
        Picture dst = convert(src, ChromaFormat.YUV444);
        assertArrayEquals(src.data[0], dst.data[0]);
        // Upsampling repeats each sample over its block: 10 fills columns 0 and 1 in both rows,
        // and 20 fills columns 2 and 3.
        assertArrayEquals(new int[] {10, 10, 20, 20, 10, 10, 20, 20}, dst.data[1]);
        assertArrayEquals(new int[] {30, 30, 40, 40, 30, 30, 40, 40}, dst.data[2]);
    }

    @Test
    public void downsamplingAveragesAndInterleavedKeepsUAndVInPlaneOne()
    {
        Picture src = new Picture(2, 2, ChromaFormat.YUV444);
        src.data[1] = new int[] {1, 2, 3, 4};
        src.data[2] = new int[] {5, 6, 7, 8};
        Picture dst = convert(src, ChromaFormat.YUV420I);
        // The averages round half up: (1+2+3+4)/4 = 2.5 gives 3, and (5+6+7+8)/4 = 6.5 gives 7;
        // the interleaved format holds U then V in plane 1 and leaves plane 2 empty.
        assertArrayEquals(new int[] {3, 7}, dst.data[1]);
        assertArrayEquals(new int[0], dst.data[2]);

        Picture src411 = new Picture(4, 1, ChromaFormat.YUV411I);
        // In 4:1:1 interleaved, one U,V pair serves four pixels, so 9 and 50 each spread across
        // the whole row.
        src411.data[1] = new int[] {9, 50};
        Picture dst444 = convert(src411, ChromaFormat.YUV444);
        assertArrayEquals(new int[] {9, 9, 9, 9}, dst444.data[1]);
        assertArrayEquals(new int[] {50, 50, 50, 50}, dst444.data[2]);
    }

    @Test
    public void monochromeGetsGreyChromaAndCopiesItself()
    {
        Picture src = new Picture(2, 1, ChromaFormat.YUV400);
        src.data[0] = new int[] {7, 9};
        // Grey chroma is 128 in every sample, and luma is unchanged.
        assertArrayEquals(new int[] {128, 128}, convert(src, ChromaFormat.YUV444).data[1]);
        assertArrayEquals(new int[] {7, 9}, convert(src, ChromaFormat.YUV400).data[0]);
    }

    @Test
    public void unregisteredPairHasNoOp()
    {
        assertNull(CodecRegistry.find(ChromaFormat.YUV444, ChromaFormat.YUV411P));
        // YUV400 converts to YUV444, but MONOCHROME has no registered route to it.
        assertNull(CodecRegistry.find(ChromaFormat.MONOCHROME, ChromaFormat.YUV444));
    }
}
